/*
 * Lists the numbers 1 to size as tappable text items and reports taps to an OnNumberClickListener.
 * The labels are built once in the constructor. onBindViewHolder sets each item's text, picks its
 * text color and border from mode, and attaches a click handler that passes the zero-based
 * position.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.util.ArrayList;
import java.util.List;

public class NumberItemAdapter extends RecyclerView.Adapter<TextViewHolder> {

    private Integer mode;
    private List<String> labels;
    private OnNumberClickListener listener;

    // Shows the numbers 1..size
    public NumberItemAdapter(int size,Integer mode, OnNumberClickListener listener) {
        this.mode = mode;
        // Size 3 gives the labels "1", "2" and "3". A size of zero gives an empty list, and a
        // negative size throws from the ArrayList constructor.
        labels= new ArrayList<>(size);
        for (int i= 0; i < size; i++) {
            labels.add(String.valueOf(i + 1));
        }
        this.listener= listener;
    }

    public interface OnNumberClickListener {
        void onNumberClick(View view, int number);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        TextViewHolder numberViewHolder= new TextViewHolder(itemView);
        return numberViewHolder;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        String label = labels.get(position);
        holder.titleView.setText(label);
        // mode is unboxed here, so it must not be null. A mode of 1 gives white text with
        // border_textview_white, 0 gives black text with border_textview_black, and any other
        // value gives black text with border_textview.
        if (mode==1){
            holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(),R.color.white));
            holder.titleView.setBackgroundResource(R.drawable.border_textview_white);
        }else if (mode==0){
            holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(),R.color.black));
            holder.titleView.setBackgroundResource(R.drawable.border_textview_black);
        }else{
            holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(),R.color.black));
            holder.titleView.setBackgroundResource(R.drawable.border_textview);
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the zero-based position, not the label, so tapping "3" reports 2.
                listener.onNumberClick(v, position);
            }
        });
    }

}
