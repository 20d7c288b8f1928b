// Stand-in for android.support.v7.app.NotificationCompat: holder of MediaStyle.
package android.support.v7.app;

import android.app.Notification;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    /** Over android.app.Notification.MediaStyle. */
    public static class MediaStyle extends Style {

        public MediaStyle() {
            super(new Notification.MediaStyle());
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            ((Notification.MediaStyle) style).setShowActionsInCompactView(actions);
            return this;
        }

        /** Only used before API 21, nothing to hand on to. */
        public MediaStyle setShowCancelButton(boolean show) {
            return this;
        }
    }
}
