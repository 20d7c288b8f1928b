/*
 * Renders a list of BookItem rows, each with a name and a checkbox, and saves each checkbox state
 * as a boolean in the "Options" shared preferences under the item's slug. A tap on a row starts
 * NewPlanoTexto with the item's language, its verseCount and the tapped position as extras. The
 * list is kept by reference, not copied, so a caller that changes it must notify the adapter
 * itself. activatedItems sets each row's activated state but is only read here.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;

import java.util.List;

/**
 * A {@link java.util.List} (typed in arbitrary way) as data model which is rendered with {@link DayPlanAdapter}.
 */

// A RecyclerView.Adapter is responsible for converting an Object (class) at a given position in the modelData
// into a RecyclerView.ViewHolder that the RecyclerView can display.
public class DayPlanAdapter extends RecyclerView.Adapter<DayPlanAdapter.DayViewHolder> {
    /**
     * Used both to open the preferences and to start NewPlanoTexto from row taps.
     */
    public Context context = null;
    public List<BookItem> items;
    /**
     * Maps adapter positions to an activated flag; positions missing from the array bind as not
     * activated. Nothing in this adapter writes to it.
     */
    public SparseBooleanArray activatedItems = null;
    private DayActionListener clickListener;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    /**
     * One editor is shared by every checkbox tap, and each tap commits it, so preferences are
     * written one key at a time.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Creates {@link DayPlanAdapter} with a list of arbitrary typed items.
     *
     * @param modelData the list of models to be rendered by this adapter
     */
    public DayPlanAdapter(List<BookItem> modelData, final Context context, DayActionListener clickListener) {
        // Rejects null at once so items.get and items.size need no checks later; an empty list is
        // allowed and shows no rows.
        if (modelData == null) throw new IllegalArgumentException("modelData must not be null");
        this.clickListener = clickListener;
        items = modelData;
        this.context = context;
        activatedItems = new SparseBooleanArray();
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dias, parent, false);
        DayViewHolder viewHolder = new DayViewHolder(viewItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, final int position) {
        final BookItem item = items.get(position);
        holder.bookText.setText(String.valueOf(item.name));
        holder.checkBox.setChecked(item.favorite);
        // The slug in the tag is the preference key the click listener below writes to, so it must
        // be set on every bind.
        holder.checkBox.setTag(item.slug);
        // Reads with a default of false, so positions never put in activatedItems render as not
        // activated.
        holder.itemView.setActivated(activatedItems.get(position, false));

        // A new listener replaces the one left by the row's previous item on each bind, so a
        // recycled checkbox never writes to the old item's slug.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (holder.checkBox.isChecked()) {
                    prefsEditor.putBoolean(holder.checkBox.getTag().toString(), true);
                } else {
                    prefsEditor.putBoolean(holder.checkBox.getTag().toString(), false);
                }
                // Mirrors the saved value into the model so a later rebind of this position shows
                // the same check state without reading preferences.
                item.favorite = holder.checkBox.isChecked();
                // commit writes synchronously; both branches above store the current state, e.g.
                // unchecking an item stores false under its slug.
                prefsEditor.commit();
            }
        });

        // Replaced on every bind, like the checkbox listener, so a recycled holder always opens
        // the item it currently shows.
        holder.setClickListener(new DayViewHolder.DayItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                Intent i = new Intent(context, NewPlanoTexto.class);
                i.putExtra("bibleoffline.newplano.PLANO", item.language);
                i.putExtra("bibleoffline.newplano.PLANO_TAB", item.verseCount);
                // The position comes from the holder when it is clicked, not from the index
                // captured at bind time.
                i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", position);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the checkbox and name views and sends both taps and long taps to one
     * DayItemClickListener, with a flag that tells them apart.
     */
    public static final class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CheckBox checkBox;
        public TextView bookText;
        private DayItemClickListener clickListener;

        public DayViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            bookText = (TextView) itemView.findViewById(R.id.textViewBook);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(DayViewHolder.DayItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Throws if no listener was set; onBindViewHolder sets one before the row is shown.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so it is not also delivered as a plain
            // click.
            return true;
        }

        public interface DayItemClickListener {
            void onClick(View v, int position, boolean isLongClick);
        }

    }

    /**
     * Declares no methods; the adapter only stores the instance passed to its constructor.
     */
    public interface DayActionListener {
    }
}
