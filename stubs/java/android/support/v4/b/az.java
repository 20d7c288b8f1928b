// Stand-in for android.support.v4.app.NotificationManagerCompat (obfuscated as b.az), over android.app.NotificationManager.
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class az {
    private final NotificationManager manager;

    private az(NotificationManager manager) {
        this.manager = manager;
    }

    /** from(Context) */
    public static az a(Context context) {
        return new az((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** notify(int, Notification) */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
