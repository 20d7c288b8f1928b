/*
 * Binds a list of BookItem objects to RecyclerView rows showing each book's name and category
 * drawable, and forwards taps to an OnBookClickListener. Each BookViewHolder catches its own
 * clicks and long clicks and reports them through an OnBookItemListener. onBindViewHolder installs
 * that listener on every bind, and it calls the adapter's listener with the row position. Row
 * activation comes from selectedItems, and text color comes from the saved display mode read when
 * the holder is created.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    private OnBookClickListener listener;
    public List<BookItem> books;
    /**
     * Keyed by adapter position; any position never put here reads as false in onBindViewHolder,
     * which leaves that row not activated.
     */
    public SparseBooleanArray selectedItems;

    /**
     * Only the list is checked for null. The list is kept as given, not copied, so later changes
     * to it show once the adapter is notified.
     */
    public BookListAdapter(List<BookItem> modelData, OnBookClickListener listener) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        this.books= modelData;
        selectedItems= new SparseBooleanArray();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livro_01, parent, false);
        BookViewHolder bookViewHolder= new BookViewHolder(itemView);
        return bookViewHolder;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, final int position) {
        BookItem book= books.get(position);
        // String.valueOf turns a null name into the text "null" instead of throwing.
        holder.nameText.setText(String.valueOf(book.name));

        holder.iconImage.setImageDrawable(book.category);

        holder.itemView.setActivated(selectedItems.get(position, false));

        // Replaced on every bind, so a recycled holder always forwards to this adapter's listener.
        // isLongClick is dropped, so long presses reach onBookClick the same way taps do.
        holder.setClickListener(
                new BookViewHolder
                        .OnBookItemListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        listener.onBookClick(view, position);
                    }
                });
    }

    public interface OnBookClickListener {
        void onBookClick(View view, int number);
    }

    public static final class BookViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener  {
        private OnBookItemListener clickListener;
        public TextView nameText;

        public ImageView iconImage;

        private SharedPreferences preferences;
        int mode;

        public BookViewHolder(View itemView) {
            super(itemView);
            nameText= itemView.findViewById(R.id.txt_name);
            iconImage= itemView.findViewById(R.id.img_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Text color follows the saved display mode (1 = white text)
            preferences= itemView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            // Read once when the holder is created, so a changed mode affects only holders made
            // afterwards.
            mode= preferences.getInt("modo", 0);
            if (mode==1){
                nameText.setTextColor(Color.WHITE);
            }else{
                nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.light_grey_900));
            }
        }

        public void setClickListener(OnBookItemListener cl) {
            this.clickListener= cl;
        }


        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getPosition(), false);
        }

        public interface OnBookItemListener {
            void onClick(View view, int position, boolean isLongClick);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

}
