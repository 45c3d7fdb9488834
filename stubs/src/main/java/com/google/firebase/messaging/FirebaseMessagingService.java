/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a Google service that is not
 * rebuilt: the service the system would hand new tokens and push messages to. Nothing pushes here; a
 * run or a test calls onNewToken / onMessageReceived itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public FirebaseMessagingService() {
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
