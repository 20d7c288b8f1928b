// Stand-in for Facebook SharePhoto (obfuscated as com.facebook.d.b.l).
package com.facebook.d.b;

import android.graphics.Bitmap;

public final class l {
    private final Bitmap bitmap;

    l(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** SharePhoto.Builder. */
    public static final class a_2 {
        private Bitmap bitmap;

        /** setBitmap. */
        public a_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** build. */
        public l c() {
            return new l(bitmap);
        }
    }
}
