// Stand-in for Mobile Ads AdView: an empty FrameLayout; loading fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** loadAd; also takes an AdRequest. */
    public void a(c_2 request) {
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    /** resume. */
    public void a() {
    }

    /** pause. */
    public void b() {
    }

    /** destroy. */
    public void c() {
    }
}
