// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. Push is not served here:
// nothing delivers messages, so a message reaches the app only when a caller hands a
// RemoteMessage to onMessageReceived.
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
