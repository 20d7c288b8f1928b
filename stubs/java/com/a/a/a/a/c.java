// Stand-in for the in-app billing helper IabHelper (obfuscated as com.a.a.a.a.c): setup succeeds; outside a test nothing can be bought and the inventory owns nothing.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class c {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** SKUs that count as owned. Empty; only a test's own call to setOwnedSkusForTest fills it. */
    private static final Set<String> ownedSkus = new LinkedHashSet<String>();

    /** SKUs whose purchase succeeds. Empty; only a test's own call to setBuyableSkusForTest fills it. */
    private static final Set<String> buyableSkus = new LinkedHashSet<String>();

    /** OnIabSetupFinishedListener. */
    public interface c_2 {
        void a(com.a.a.a.a.d result);
    }

    /** OnIabPurchaseFinishedListener. */
    public interface b_2 {
        void a(com.a.a.a.a.d result, f purchase);
    }

    /** QueryInventoryFinishedListener. */
    public interface d {
        void a(com.a.a.a.a.d result, e inventory);
    }

    private boolean disposed;

    /**
     * The context and public key are ignored: no billing service is bound and no purchase
     * signature is ever checked.
     */
    public c(Context context, String base64PublicKey) {
    }

    /** startSetup: always succeeds. */
    public void a(final c_2 listener) {
        // Setup may run any number of times, and purchase or inventory calls need no setup first,
        // unlike IabHelper, which throws IllegalStateException in both cases.
        checkNotDisposed();
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.a.a.a.a.d(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** launchPurchaseFlow: the listener hears a cancelled purchase, unless a test made the SKU buyable; then a successful one with its Purchase. */
    public void a(Activity activity, final String sku, int requestCode, final b_2 listener) {
        checkNotDisposed();
        final boolean buyable;
        synchronized (buyableSkus) {
            buyable = buyableSkus.contains(sku);
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (buyable) {
                    listener.a(new com.a.a.a.a.d(BILLING_RESPONSE_RESULT_OK, "Success"), new f(sku));
                } else {
                    listener.a(new com.a.a.a.a.d(BILLING_RESPONSE_RESULT_USER_CANCELED,
                            "Purchase not available"), null);
                }
            }
        });
    }

    /** handleActivityResult: no purchase activity is ever started, so no result is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** queryInventoryAsync: succeeds with the owned SKUs (none outside a test). */
    public void a(final d listener) {
        checkNotDisposed();
        final e inventory = new e();
        synchronized (ownedSkus) {
            for (String sku : ownedSkus) {
                inventory.add(new f(sku));
            }
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.a.a.a.a.d(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** dispose. */
    public void a() {
        // Only sets the flag, since no service connection exists to unbind.
        disposed = true;
    }

    /**
     * For tests only: sets the SKUs the inventory reports as owned (none to clear). Nothing in the
     * app calls this.
     */
    public static void setOwnedSkusForTest(String... skus) {
        setForTest(ownedSkus, skus);
    }

    /**
     * For tests only: sets the SKUs whose purchase succeeds (none to clear). Nothing in the app
     * calls this.
     */
    public static void setBuyableSkusForTest(String... skus) {
        setForTest(buyableSkus, skus);
    }

    private static void setForTest(Set<String> set, String... skus) {
        synchronized (set) {
            set.clear();
            for (String sku : skus) {
                set.add(sku);
            }
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
