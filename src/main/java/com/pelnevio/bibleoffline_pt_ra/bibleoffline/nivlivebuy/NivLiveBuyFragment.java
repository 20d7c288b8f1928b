/*
 * Shows two buttons that start the purchase and restore activities for a result, then turns that
 * result into the "compra_niv" flag in the shared "Options" preferences. onCreateView must run
 * first, because it creates the editor and backup manager that onActivityResult uses later. It
 * also appends this screen's class name to a "tfragment_" history list in the same preferences. On
 * success the flag is committed before the backup service is told the data changed, and the user
 * sees a toast for either outcome.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.logging.AppLogger;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base.BaseFragment;

/**
 * Purchase screen of the NIV audio item: buy (request 2014) or restore (request 2016); only
 * RESULT_OK sets "compra_niv".
 */
public class NivLiveBuyFragment extends BaseFragment {

    /**
     * Both buttons are assigned in onCreateView. The shared listener compares click ids against
     * them, so they must be set before any click.
     */
    Button buyButton;
    Button restoreButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefs_edit;
    private BackupManager bmanager;
    /**
     * One listener serves both buttons. The clicked view's id picks the activity and its request
     * code, and onActivityResult reads that code back to choose its messages.
     */
    private OnClickListener buyListener = new OnClickListener() {
        public void onClick(View v) {
            // Two separate ifs rather than else-if: each click matches at most one button because
            // the two ids differ.
            if (v.getId() == buyButton.getId()) {
                startActivityForResult(new Intent(getActivity(), PurchasePassportActivity.class), 2014);
            }
            if (v.getId() == restoreButton.getId()) {
                startActivityForResult(new Intent(getActivity(), RestorePurchaseActivity.class), 2016);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nivlivebuylay, container, false);

        // The application context is used for the backup manager and the preferences, so neither
        // keeps a reference to the hosting activity.
        Context context = getActivity().getApplicationContext();
        bmanager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", 0);
        prefs_edit = prefs.edit();
        // The history works as an indexed list: "tfragment_size" is its length, and the new name
        // goes at that index. For example, size 2 writes "tfragment_2" and stores size 3. Opening
        // the screen again appends a further entry instead of replacing one.
        int k = prefs.getInt("tfragment_size", 0);
        prefs_edit.putString("tfragment_" + k, this.getClass().getSimpleName().toString());
        prefs_edit.putInt("tfragment_size", k + 1);
        // commit writes synchronously, so the history entry is stored before the view is returned.
        prefs_edit.commit();

        buyButton = (Button) view.findViewById(R.id.btncompra);
        restoreButton = (Button) view.findViewById(R.id.btnrestore);
        buyButton.setOnClickListener(buyListener);
        restoreButton.setOnClickListener(buyListener);

        getActivity().setTitle(getString(R.string.nivtextmenu));
        return view;
    }

    // Request code 2014 is the purchase flow, 2016 the restore flow
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to the superclass call above.
        if (requestCode != 2014 && requestCode != 2016) {
            return;
        }
        // Only RESULT_OK counts. A cancel or any other code leaves "compra_niv" as it was and
        // never clears a flag set earlier.
        if (Activity.RESULT_OK == resultCode) {
            prefs_edit.putBoolean("compra_niv", true);
            prefs_edit.commit();
            // Flush value to backup service
            bmanager.dataChanged();
            AppLogger.log("NIV audio purchased or restored: " + requestCode);
            // The request code picks the wording: 2016 gets the restore strings and 2014 the
            // purchase strings, for success and failure alike.
            showShortMessage(getString(requestCode == 2016 ? R.string.restore_purchase_config : R.string.purchase_successful));
        } else {
            AppLogger.log("NIV audio purchase or restore failed: " + requestCode);
            showShortMessage(getString(requestCode == 2016 ? R.string.restore_purchase_no_config : R.string.purchase_no_successful));
        }
    }
}
