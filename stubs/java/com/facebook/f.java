// Stand-in for Facebook CallbackManager under its obfuscated name com.facebook.f: handles no activity result.
package com.facebook;

import android.content.Intent;

public interface f {

    /** onActivityResult. */
    boolean a(int requestCode, int resultCode, Intent data);

    /** CallbackManager.Factory. */
    class a_2 {
        /** create. */
        public static f a() {
            return new f() {
                @Override
                public boolean a(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
