// Stand-in for android.support.v7.app.NotificationCompat (obfuscated as app.p): holder of MediaStyle.
package android.support.v7.app;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

public class p {

    /** NotificationCompat.MediaStyle, over android.app.Notification.MediaStyle */
    public static class a_2 extends NotificationCompat.Style {

        public a_2() {
            super(new Notification.MediaStyle());
        }

        /** setShowActionsInCompactView(int...) */
        public a_2 a(int... actions) {
            ((Notification.MediaStyle) style).setShowActionsInCompactView(actions);
            return this;
        }

        /** setShowCancelButton(boolean): only used before API 21, nothing to hand on to. */
        public a_2 a(boolean show) {
            return this;
        }
    }
}
