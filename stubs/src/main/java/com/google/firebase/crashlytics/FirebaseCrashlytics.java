/*
 * Stand-in for Firebase Crashlytics (not to be had here): custom keys are kept and written to the
 * log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
  private final Map<String, String> keys = new HashMap<>();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCustomKey(String key, String value) {
    keys.put(key, value);
    Log.i("FirebaseCrashlytics", key + "=" + value);
  }

  public void setCustomKey(String key, boolean value) {
    setCustomKey(key, String.valueOf(value));
  }
}
