/*
 * Firebase messaging service that connects FCM to the component system. New tokens are forwarded
 * as "setFcmToken", and every received message sends "updateFcmTokenAgain". Messages that carry a
 * notification part are shown as a system notification that opens the app's launch activity, with
 * the data payload as intent extras.
 */
package com.nd.union.component.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nd.union.component.ComponentManager;

import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Badge count for this service instance, incremented for each notification shown; it starts
     * again at 0 when the service is recreated.
     */
    private int numMessages = 0;
    /**
     * Called when the InstanceID token is updated; forwards the new token to the FCM component.
     */

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token goes through ComponentManager, not straight to the server, so it joins the
        // stored app settings before any upload.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d("FcmComponent", "sendRegistrationToServer's token=" + token);
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        ComponentManager.getInstance().sendComponentMessage(getApplicationContext(), "setFcmToken", bundle);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // The payload is logged at error level.
        Log.e("FcmComponent", "onMessageReceived " + data.toString());
        // A data-only message has no notification part, so it shows none.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification(), data);
        }
        // Sent for every message, with or without a notification part.
        ComponentManager.getInstance().sendComponentMessage(getApplicationContext(), "updateFcmTokenAgain", new Bundle());
    }

    private void handleMessage(Map<String, String> data) {
        handleMoreTypeMsg(data);
    }

    private void handleMoreTypeMsg(Map<String, String> data) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message body received.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        Context baseContext = getBaseContext();
        Bundle newExtra = new Bundle();
        // Each data entry becomes a string extra, so the launched activity can read the payload.
        if (data != null && !data.isEmpty()) {
            Set<String> keySet = data.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                for (String key : keySet) {
                    newExtra.putString(key, data.get(key));
                }
            }
        }
        Intent newIntent = baseContext.getPackageManager().getLaunchIntentForPackage(getPackageName());
        newIntent.putExtras(newExtra);
        // 生成一个随机的请求码。
        Random random = new Random();
        // Example: nextInt returns 41, so requestCode is 42 and the PendingIntent code is 42000;
        // codes range from 1000 to 1000000 in steps of 1000. Different codes keep
        // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification's intent,
        // unless two draws collide.
        int requestCode = random.nextInt(1000) + 1;
        // Android 12 and later require an explicit mutability flag for a PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode * 1000, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String notiIcon = "ic_notification";
        // The icon is looked up by name at runtime, so the host app supplies it.
        int iconId = baseContext.getResources().getIdentifier(notiIcon, "drawable", baseContext.getPackageName());
        // If no "ic_notification" drawable exists, iconId is 0.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(contentIntent)
                        .setContentInfo("Hello")
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setNumber(++numMessages)
                        .setSmallIcon(iconId);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches the builder's "default"; recreating an existing channel on
            // every message doesn't reset settings the user changed.
            NotificationChannel notificationChannel = new NotificationChannel("default",
                    "FCM",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Firebase Cloud Messaging");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The id is drawn separately from the request code in the same range, so a new
        // notification usually appears beside the earlier ones rather than replacing them.
        notificationManager.notify((random.nextInt(1000) + 1) * 1000, notificationBuilder.build());
    }
}
