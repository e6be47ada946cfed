/*
 * Stand-in for Firebase Cloud Messaging's service (not served here): whoever plays the push
 * service's part (a run or a test) hands it RemoteMessages.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
