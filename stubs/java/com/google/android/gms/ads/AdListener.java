// Stand-in for Mobile Ads AdListener.
package com.google.android.gms.ads;

public class AdListener {

    /** onAdLoaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
