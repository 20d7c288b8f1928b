// Stand-in for android.support.v4.app.NotificationCompat (obfuscated as b.aq), over android.app.Notification.
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class aq {

    /** NotificationCompat.Action */
    public static class a_2 {
        final Notification.Action action;

        a_2(Notification.Action action) {
            this.action = action;
        }

        /** NotificationCompat.Action.Builder */
        public static class a_3 {
            private final Notification.Action.Builder builder;

            public a_3(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            /** build() */
            public a_2 a() {
                return new a_2(builder.build());
            }
        }
    }

    /** NotificationCompat.Style (a type the code never names) */
    public abstract static class Style {
        protected final Notification.Style style;

        protected Style(Notification.Style style) {
            this.style = style;
        }
    }

    /** NotificationCompat.Builder */
    public static class d {
        private static final String CHANNEL = "default";
        private final Notification.Builder builder;

        public d(Context context) {
            // Since API 26 a notification shows only on a channel.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL);
        }

        /** setSmallIcon(int) */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setColor(int) */
        public d b(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setVisibility(int) */
        public d c(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** setContentTitle(CharSequence) */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText(CharSequence) */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setContentIntent(PendingIntent) */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent(PendingIntent) */
        public d b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** setAutoCancel(boolean) */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSound(Uri) */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setStyle(Style) */
        public d a(Style style) {
            builder.setStyle(style.style);
            return this;
        }

        /** addAction(Action) */
        public d a(a_2 action) {
            builder.addAction(action.action);
            return this;
        }

        /** build() */
        public Notification a() {
            return builder.build();
        }
    }
}
