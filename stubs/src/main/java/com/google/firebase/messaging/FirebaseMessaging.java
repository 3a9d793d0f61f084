/*
 * Stand-in for Firebase Cloud Messaging (FCM cannot be reached here). It issues one token for this
 * install, keeps it in the app's preferences, and tells the app's messaging service of a new one.
 */
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<String> getToken() {
    Context context = application();
    if (context == null) {
      return Tasks.forException(new IllegalStateException("No application to issue a token for"));
    }
    SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    String token = prefs.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString("token", token).apply();
      notifyNewToken(context, token);
    }
    return Tasks.forResult(token);
  }

  private static void notifyNewToken(Context context, String token) {
    Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
    List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
    for (ResolveInfo info : services) {
      Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
          .setClassName(context, info.serviceInfo.name)
          .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
      context.startService(intent);
    }
  }

  /** The running application, as the platform knows it. */
  private static Context application() {
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      return (Application) activityThread.getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }
}
