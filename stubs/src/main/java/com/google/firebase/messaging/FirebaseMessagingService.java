/*
 * Stand-in for Firebase Cloud Messaging's service (FCM cannot be reached here). A push arrives as
 * Android delivers it: an intent to this service, whose extras become the message; an intent with
 * the new-token action hands the service a token that FirebaseMessaging issued.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
  static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
  static final String EXTRA_TOKEN = "token";

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
        onNewToken(intent.getStringExtra(EXTRA_TOKEN));
      } else {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
      }
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  public void onNewToken(String token) {
  }
}
