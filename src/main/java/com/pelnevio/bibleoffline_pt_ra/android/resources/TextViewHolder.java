/*
 * Holds a RecyclerView row and finds its TextView with id text once, when the holder is created.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornera.android.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TextViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.text);
    }
}
