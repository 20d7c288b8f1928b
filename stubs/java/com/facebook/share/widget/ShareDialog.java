// Stand-in for Facebook ShareDialog: Facebook is never available, so canShow is false and show does nothing.
package com.facebook.share.widget;

import android.support.v4.b.t;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public ShareDialog(t fragment) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    /** show; safe off the main thread. */
    public void a(ShareLinkContent content) {
    }
}
