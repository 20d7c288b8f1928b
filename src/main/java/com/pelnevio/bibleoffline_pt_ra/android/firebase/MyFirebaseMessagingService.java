/*
 * Turns each incoming push message into a system notification that opens YourAppMainActivity.
 * sendNotification takes the title and body and can replace them with app string resources named
 * by localization keys. It then copies navigation extras from the data map into the launch intent
 * and posts the notification. Exceptions along this path are swallowed, so a malformed message
 * gives no notification rather than a crash.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // A message with no notification payload makes getNotification() return null inside
        // sendNotification. The resulting exception lands here, and no notification is shown.
        try {
            Map data = remoteMessage.getData();
            sendNotification(remoteMessage, data);
        } catch (Exception e){

        }

    }


    private void sendNotification(RemoteMessage remoteMessage, Map data) {

        Intent intent = new Intent(this, YourAppMainActivity.class);

        String bodysend = remoteMessage.getNotification().getBody();
        String titlesend = remoteMessage.getNotification().getTitle();
        try {
            // The body is replaced only when a body localization key is set. The new body is the
            // named string resource formatted with the first two localization args. Fewer than two
            // args or an unknown key throws, and the plain body stays in place.
            if (remoteMessage.getNotification().getBodyLocalizationKey() != null && !remoteMessage.getNotification().getBodyLocalizationKey().isEmpty()) {
                String[] replacebody = remoteMessage.getNotification().getBodyLocalizationArgs();
                bodysend = String.format(resolveStringResource(remoteMessage.getNotification().getBodyLocalizationKey()), replacebody[0], replacebody[1]);
            }
            if (remoteMessage.getNotification().getTitleLocalizationKey() != null && !remoteMessage.getNotification().getTitleLocalizationKey().isEmpty()) {
                titlesend = resolveStringResource(remoteMessage.getNotification().getTitleLocalizationKey());
            }
        } catch (Exception e){

        }


        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if ((data.get("classw") != null) && (!data.get("classw").toString().isEmpty())) {
            intent.putExtra("classw", data.get("classw").toString());
        }
        // Once livrow is non-empty, capw and verw must both be present. Calling toString() on a
        // missing one throws, and onMessageReceived drops the whole message.
        if ((data.get("livrow") != null) && (!data.get("livrow").toString().isEmpty())) {
            intent.putExtra("livrow", data.get("livrow").toString());
            intent.putExtra("capw", data.get("capw").toString());
            intent.putExtra("verw", data.get("verw").toString());
        }
        // A pending intent still waiting from an earlier push takes this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(titlesend)
                .setContentText(bodysend)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#A31D12"))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always 0, each new notification replaces the one before it.
        notificationManager.notify(0, notificationBuilder.build());
    }


    /**
     * Looks the name up as a string resource in this app's package. An unknown name gives id 0,
     * and getString(0) then throws Resources.NotFoundException, which the caller's try catches.
     */
    private String resolveStringResource(String resName) {
        String pkgName = getPackageName();
        int resId = getResources().getIdentifier(resName, "string", pkgName);
        return getString(resId);
    }
}
