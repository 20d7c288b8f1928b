/*
 * A ListPreference whose dialog shows each entry as a row with a colored swatch button.
 * onPrepareDialogBuilder checks that entries and values pair up and installs ColorAdapter, which
 * inflates one row per position and lets ColorRow set the label and swatch for it. Tapping a row
 * or its swatch writes the chosen entry value as an int to "modo" and "modo2" in "Options", sets
 * "NEW_modo" in the default preferences to true only when that value is 1, asks for a backup,
 * closes the dialog and starts SettingsActivity again on its general fragment. The preference's
 * own stored value is never set by this code; only those keys change.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference {

    ColorAdapter adapter = null;
    CharSequence[] entries;
    CharSequence[] entryValues;
    Context context;
    private LayoutInflater inflater;
    /**
     * Gains one button each time ColorRow is built, that is, each time a row view is inflated.
     */
    ArrayList<Button> buttons;
    /**
     * These three are static but reassigned by every constructor, so all instances write through
     * the prefs, editor and backup manager of the most recently created one.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static BackupManager backupManager;

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.buttons = new ArrayList<Button>();
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        entries = getEntries();
        entryValues = getEntryValues();

        // Row positions index both arrays, so they must pair one-to-one; a mismatch fails here
        // before the dialog is built.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");        }

        adapter = new ColorAdapter(context);
        // The builder's own listener does nothing; selection is handled by the listeners set in
        // getView and ColorRow.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private class ColorAdapter extends BaseAdapter {
        public ColorAdapter(Context context) {
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entry text or value.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ColorRow holder = null;

            // Only a freshly inflated row gets its ColorRow and click listener; a recycled row
            // already carries both for this same position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_list_preference_row, parent, false);
                convertView.setTag(new ColorRow(convertView, position));
                convertView.setClickable(true);
                // Tapping anywhere on the row applies the entry at this row's position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int which = position;
                        // The entry value must be a decimal integer string, or Integer.valueOf
                        // throws. Example: value "1" stores 1 in modo and modo2 and sets NEW_modo
                        // true; value "5" stores 5 and sets NEW_modo false.
                        int theme = Integer.valueOf((String) entryValues[which]);
                        editor.putInt("modo", theme);
                        editor.putInt("modo2", theme);
                        editor.commit();
                        // Committed before dataChanged so a backup already sees the new theme.
                        backupManager.dataChanged();
                        SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor defaulteditor = defaultprefs.edit();
                        if (theme != 1)
                            defaulteditor.putBoolean("NEW_modo", false);
                        else
                            defaulteditor.putBoolean("NEW_modo", true);
                        defaulteditor.commit();

                        // The dialog is closed first, then SettingsActivity is started again,
                        // opening GeneralPreferenceFragment directly with the header list hidden.
                        getDialog().dismiss();
                        //restart preferences activity
                        Intent intent = new Intent(context, SettingsActivity.class);
                        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                                SettingsActivity.GeneralPreferenceFragment.class.getName());
                        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                        // Only the row click suppresses the launch animation; the swatch click in
                        // ColorRow does not.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder = (ColorRow) convertView.getTag();
            }

            return convertView;
        }

        /**
         * Binds one row: the label from entries and a colored swatch button, both chosen by
         * position.
         */
        class ColorRow {

            private TextView label = null;
            private Button button = null;

            ColorRow(View row, int position) {
                //label
                label = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
                label.setText(entries[position]);

                //radio button
                button = (Button) row.findViewById(R.id.custom_list_view_row_radio_button);
                // The button's id is set to its position so its click listener can recover the
                // index from v.getId(); for example, the sixth row gets id 5 and reads
                // entryValues[5].
                button.setId(position);
                Log.v("position: ", position + "");
                // Positions 0 to 14 each get their own swatch drawable, for example position 7
                // gets material_blue; any later position falls back to material_white.
                switch (position) {
                    case 0:
                        button.setBackgroundResource(R.drawable.material_white);
                        break;
                    case 1:
                        button.setBackgroundResource(R.drawable.material_black);
                        break;
                    case 2:
                        button.setBackgroundResource(R.drawable.material_red);
                        break;
                    case 3:
                        button.setBackgroundResource(R.drawable.material_pink);
                        break;
                    case 4:
                        button.setBackgroundResource(R.drawable.material_purple);
                        break;
                    case 5:
                        button.setBackgroundResource(R.drawable.material_dpurple);
                        break;
                    case 6:
                        button.setBackgroundResource(R.drawable.material_indigo);
                        break;
                    case 7:
                        button.setBackgroundResource(R.drawable.material_blue);
                        break;
                    case 8:
                        button.setBackgroundResource(R.drawable.material_lblue);
                        break;
                    case 9:
                        button.setBackgroundResource(R.drawable.material_cyan);
                        break;
                    case 10:
                        button.setBackgroundResource(R.drawable.material_teal);
                        break;
                    case 11:
                        button.setBackgroundResource(R.drawable.material_green);
                        break;
                    case 12:
                        button.setBackgroundResource(R.drawable.material_orange);
                        break;
                    case 13:
                        button.setBackgroundResource(R.drawable.material_brown);
                        break;
                    case 14:
                        button.setBackgroundResource(R.drawable.material_bgrey);
                        break;
                    default:
                        button.setBackgroundResource(R.drawable.material_white);
                        break;
                }
                buttons.add(button); //add the current button to the array of buttons

                // Tapping the swatch writes the same preferences as tapping the row, then closes
                // the dialog and restarts settings.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int which = v.getId();
                        int theme = Integer.valueOf((String) entryValues[which]);
                        editor.putInt("modo", theme);
                        editor.putInt("modo2", theme);
                        editor.commit();
                        backupManager.dataChanged();
                        SharedPreferences defaultprefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor defaulteditor = defaultprefs.edit();
                        if (theme != 1)
                            defaulteditor.putBoolean("NEW_modo", false);
                        else
                            defaulteditor.putBoolean("NEW_modo", true);
                        defaulteditor.commit();

                        getDialog().dismiss();//dismiss dialog
                        //restart preferences activity
                        Intent intent = new Intent(context, SettingsActivity.class);
                        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                                SettingsActivity.GeneralPreferenceFragment.class.getName());
                        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
