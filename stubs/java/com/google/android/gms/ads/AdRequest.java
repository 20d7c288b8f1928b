// Stand-in for Mobile Ads AdRequest (the same request as c_2, so either loads an ad view).
package com.google.android.gms.ads;

public class AdRequest extends c_2 {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
