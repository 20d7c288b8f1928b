/*
 * Renders color-marker choices in both the selected view and the drop-down list. Each
 * LabeledNumber supplies a drawable resource, used as a button background, and a label shown
 * beside it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.util.ArrayList;

public class ColorMarkerAdapter extends ArrayAdapter<LabeledNumber> {
    LayoutInflater inflater;
    int layoutId;
    ArrayList<LabeledNumber> markers;

    public ColorMarkerAdapter(Activity activity, int id, int textViewResourceId,
                              ArrayList<LabeledNumber> objects) {
        // The superclass receives textViewResourceId, but rows are built from layoutId in getView.
        super(activity, textViewResourceId, objects);
        markers = objects;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutId = id;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = inflater.inflate(layoutId, parent, false);
        Button markerButton = (Button) view.findViewById(R.id.bmarker);
        markerButton.setBackgroundResource(markers.get(position).getNumber());
        TextView text = (TextView) view.findViewById(R.id.txt);
        text.setText(markers.get(position).getLabel());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
