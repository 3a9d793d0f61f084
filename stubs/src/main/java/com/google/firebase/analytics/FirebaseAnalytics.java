/*
 * Stand-in for Firebase Analytics (not to be had here): each event is kept and written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
  private static FirebaseAnalytics instance;
  private final List<String> events = new ArrayList<>();

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    String event = name + " " + params;
    events.add(event);
    Log.i("FirebaseAnalytics", event);
  }
}
