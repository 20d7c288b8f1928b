/*
 * Screen for removing ads: it launches the purchase activity as soon as its view is built, and it
 * has buy and restore buttons that launch the purchase or restore activity. Both flows report back
 * through onActivityResult, where the request code picks the flow and the result code picks
 * recordPurchase or showPurchaseFailure. A successful outcome sets the compra_noads flag in the
 * "Options" preferences and asks the backup service to save it. The preferences editor and the
 * BackupManager are created in onCreateView, so results must arrive after the view exists.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.a;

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
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BillingBaseFragment;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class RemoveAdsFragment extends BillingBaseFragment {


    Button buyButton;
    Button restoreButton;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefs_edit;
    private BackupManager bmanager;
    /**
     * One listener serves both buttons and tells them apart by view id; the logging call is
     * wrapped so that a logging failure never stops the purchase activity from launching.
     */
    private OnClickListener buyListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == buyButton.getId()) {
                try {
                    AppEventsLogger.newLogger(getActivity()).logEvent("fb_mobile_initiated_checkout");
                } catch (Exception e) {

                }
                Intent purchasePassport = new Intent(getActivity(), PurchasePassportActivity.class);
                // Launch purchase flow
                startActivityForResult(purchasePassport, 2012);
            }
            if (v.getId() == restoreButton.getId()) {
                try {
                    Intent restorePurchase = new Intent(getActivity(), RestorePurchaseActivity.class);
                    // Launch restore flow
                    startActivityForResult(restorePurchase, 2013);
                } catch (Exception e) {
                }

            }
        }

    };

    // newInstance constructor for creating fragment with arguments
    public RemoveAdsFragment newInstance(String s) {
        // Builds a new fragment whose arguments carry s under REMOVEADS_FRAGMENT; the fragment it
        // is called on is left unchanged.
        RemoveAdsFragment f = new RemoveAdsFragment();
        Bundle args = new Bundle();
        args.putString("REMOVEADS_FRAGMENT", s);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Always call the superclass first
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.removeadslay, container, false);

        context = getActivity().getApplicationContext();

        bmanager = new BackupManager(context);

        prefs = context.getSharedPreferences(
                "Options", 0);
        prefs_edit = prefs.edit();
        // Appends this screen's class name to a list kept in prefs. With tfragment_size at 3, it
        // writes tfragment_3 = "RemoveAdsFragment" and raises the size to 4; a missing size counts
        // as 0.
        int k = prefs.getInt("tfragment_size", 0);
        prefs_edit.putString("tfragment_" + k, this.getClass().getSimpleName().toString());
        prefs_edit.putInt("tfragment_size", k + 1);
        prefs_edit.commit();


        // The purchase flow starts every time the view is created, before the buttons are wired,
        // so the buy button only serves to start it again.
        Intent purchasePassport = new Intent(getActivity(), PurchasePassportActivity.class);
        // Launch purchase flow
        startActivityForResult(purchasePassport, 2012);

        buyButton = (Button) view.findViewById(R.id.btncompra);
        restoreButton = (Button) view.findViewById(R.id.btnrestore);

        buyButton.setOnClickListener(buyListener);
        restoreButton.setOnClickListener(buyListener);


        getActivity().setTitle(getString(R.string.ads));
        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Always call the superclass method first
        super.onDestroy();


    }

    // Request code 2012 is the purchase flow, 2013 the restore flow
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLog.log("Entrei");
        // In both flows, any result other than RESULT_OK, including a cancel, leads to the failure
        // message.
        if (2012 == requestCode) {
            if (getActivity().RESULT_OK == resultCode) {
                recordPurchase(1);
            } else {
                showPurchaseFailure(1);
            }
        }
        if (2013 == requestCode) {
            if (getActivity().RESULT_OK == resultCode) {
                recordPurchase(2);
            } else {
                showPurchaseFailure(2);
            }
        }


    }

    /**
     * Records the ad removal purchase in local prefs and notifies the
     * backup service of the change.
     *
     * @param e 2 if the purchase was restored, otherwise a new purchase
     */
    private void recordPurchase(Integer e) {
        // Mark ads as removed
        prefs_edit.putBoolean(
                "compra_noads", true);

        // commit writes synchronously, so the flag is stored before dataChanged asks the backup
        // service to schedule a backup.
        prefs_edit.commit();
        // Flush value to backup service
        bmanager.dataChanged();
        // e is boxed, but comparing it with the int literal 2 unboxes it, so the value is compared
        // rather than the reference.
        if (e == 2) {
            BillingLog.log("Purchased restored");
            showError(getString(R.string.restore_purchase_config));
        } else {
            BillingLog.log("Passport purchased");
            try {
                // Reports a fixed 1.99 USD purchase to the Facebook app events logger; logger
                // errors are swallowed so the success message still shows.
                AppEventsLogger.newLogger(getActivity()).logPurchase(
                        BigDecimal.valueOf(1.99),
                        Currency.getInstance("USD"));
            } catch (Exception ee) {

            }
            showError(getString(R.string.purchase_successful));
        }
    }

    /**
     * Simple message to inform user purchase failed.
     */
    private void showPurchaseFailure(Integer e) {
        // Mirrors recordPurchase: 2 means a failed restore, and any other value means a failed new
        // purchase.
        if (e == 2) {
            BillingLog.log("Failed to restore purchase");
            showError(getString(R.string.restore_purchase_no_config));
        } else {
            BillingLog.log("Passport purchase failed");
            showError(getString(R.string.purchase_no_successful));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
