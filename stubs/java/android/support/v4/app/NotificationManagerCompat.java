// Stand-in for android.support.v4.app.NotificationManagerCompat, over android.app.NotificationManager.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Posts straight to the platform manager with no tag. The library instead routes notifications
     * flagged for its side channel through that channel on API 19 and below.
     */
    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
