/*
 * Shows a list of strings as tappable white-text items and reports taps to an OnItemClickListener
 * with the zero-based position. onBindViewHolder picks each background from mode and from whether
 * the position is below 39. It also attaches a fresh click handler on each bind.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter<TextViewHolder> {

    private List<String> labels;
    private Integer mode;
    private OnItemClickListener listener;

    public TextItemAdapter(List<String> items, Integer mode, OnItemClickListener listener) {
        // The list is kept as given, not copied.
        labels= items;
        this.mode = mode;
        this.listener= listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        TextViewHolder holder= new TextViewHolder(itemView);
        return holder;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        String label = labels.get(position);
        // Every branch below sets both the text color and the background, so a recycled view keeps
        // no styling from its earlier item.
        holder.titleView.setText(label);

        // Items from position 39 on get the darker background
        if (mode==1){
            holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(),R.color.white));
            // mode is unboxed, so it must not be null. Position 38, the 39th item, gets
            // fundo_audio_transer, and positions from 39 on get fundo_audio_trans.
            if (position >= 39){
                holder.titleView.setBackgroundResource(R.color.fundo_audio_trans);
            }else {
                holder.titleView.setBackgroundResource(R.color.fundo_audio_transer);
            }
        }else{
            // Any mode other than 1 takes colors from the current theme through
            // BookUtils.getThemeColor: colorPrimary below position 39 and colorPrimaryDark from 39
            // on.
            holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(),R.color.white));
            if (position >= 39){
                holder.titleView.setBackgroundColor(BookUtils.getThemeColor(holder.titleView.getContext(), com.nornera.android.R.attr.colorPrimaryDark));
            }else {
                holder.titleView.setBackgroundColor(BookUtils.getThemeColor(holder.titleView.getContext(), com.nornera.android.R.attr.colorPrimary));
            }
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

}
