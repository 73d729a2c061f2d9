/*
 * Stand-in for Firebase (messaging): the service that push messages are handed to, a plain Service. The host
 * (Google's on-device services, which these machines lack; here the tests) delivers a message by calling
 * onMessageReceived. Written for this project from its callers; no Firebase server is reachable here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
