/*
 * Shows share targets, given as ResolveInfo objects in an Object array, as rows with the owning
 * application's label and icon, loaded through the package manager.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;

public class ShareTargetAdapter extends ArrayAdapter {

    Activity activity;
    int layoutId;
    Object[] targets;


    public ShareTargetAdapter(Activity activity, int layoutId,
                              Object[] array) {
        super(activity, layoutId, array);
        this.activity = activity;
        this.targets = array;
        this.layoutId = layoutId;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row with no parent and ignores convertView, so every row
        // shown repeats the inflation and the label and icon loading.
        View rowView = activity.getLayoutInflater().inflate(layoutId, null);
        TextView txtTitle = (TextView) rowView
                .findViewById(R.id.text1);
        txtTitle.setText(((ResolveInfo) targets[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        imageView.setImageDrawable(((ResolveInfo) targets[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));
        return rowView;
    }
}
