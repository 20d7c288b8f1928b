/*
 * Displays BookItem rows with a name, a flag image and a progress bar from the item_niv_01 layout,
 * and passes taps to a NivClickListener. Binding sets a fresh NivItemClickListener on the holder.
 * The holder calls it for both taps and long taps, and that listener forwards only the view and
 * position, so the caller cannot tell the two apart. Items are kept by reference, and
 * activatedItems is only read while binding.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.util.List;

/**
 * A {@link java.util.List} (typed in arbitrary way) as data model which is rendered with {@link NivListAdapter}.
 *
 */

// A RecyclerView.Adapter is responsible for converting an Object (class) at a given position in the modelData
// into a RecyclerView.ViewHolder that the RecyclerView can display.
public class NivListAdapter extends RecyclerView.Adapter<NivListAdapter.NivViewHolder>  {
    public List<BookItem> items;
    public SparseBooleanArray activatedItems = null;
    private NivClickListener clickListener;

    /**
     * Creates {@link NivListAdapter} with a list of arbitrary typed items.
     *  @param modelData the list of models to be rendered by this adapter
     * */
    public NivListAdapter(List<BookItem> modelData, NivClickListener clickListener) {
        // Null is rejected before anything is stored; an empty list gives a list with no rows.
        if (modelData == null) throw new IllegalArgumentException("modelData must not be null");
        this.clickListener = clickListener;
        items = modelData;
        activatedItems = new SparseBooleanArray();
    }

    @Override
    public NivViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_niv_01, parent, false);
        NivViewHolder viewHolder = new NivViewHolder(viewItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NivViewHolder holder,final int position) {
        //Pega o item
        final BookItem item = items.get(position);
        holder.nameText.setText(String.valueOf(item.name));
        // chapterCount serves as the flag's visibility, so it must contain a View visibility
        // constant such as VISIBLE or GONE.
        holder.flagImage.setVisibility(item.chapterCount);
        holder.flagImage.setImageDrawable(item.icon);
        // verseCount is used as the progress value and position as the bar's visibility constant,
        // not as counts or an index.
        holder.progressBar.setProgress(item.verseCount);
        holder.progressBar.setVisibility(item.position);
        holder.itemView.setActivated(activatedItems.get(position, false));

        // Set again on every bind, so a recycled holder reports to the listener for its current
        // row; the long-click flag is dropped.
        holder.setClickListener(new NivViewHolder.NivItemClickListener() {
            @Override
            public void onClick(View view,int position,boolean isLongClick) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override public int getItemCount() {
        return items.size();
    }

    // Provide a reference to the views for each item
    public static final class NivViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView nameText;
        public ImageView flagImage;
        public ProgressBar progressBar;

        private NivItemClickListener clickListener;

        public NivViewHolder(View itemView) { //Layout passado na chamada
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            flagImage = (ImageView) itemView.findViewById(R.id.img_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(NivItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Fails with NullPointerException if no listener is attached; onBindViewHolder
            // attaches one before the row is visible.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // True consumes the long press, keeping a click from firing after it.
            return true;
        }

        public interface NivItemClickListener {
            void onClick(View v, int position, boolean isLongClick);
        }
    }

    /**
     * Receives the tapped row's view and position for both taps and long taps.
     */
    public interface NivClickListener {
        void onItemClick(View v,int position);
    }
}
