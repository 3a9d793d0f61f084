/*
 * Stand-in for Google Play services' Awareness API (not served, and a device service).
 * A fence's state, read from the intent its PendingIntent delivered.
 */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public final class FenceState {
  public static final int UNKNOWN = 0;
  public static final int FALSE = 1;
  public static final int TRUE = 2;

  static final String EXTRA_KEY = "com.google.android.gms.awareness.fence.key";
  static final String EXTRA_STATE = "com.google.android.gms.awareness.fence.state";

  private final String fenceKey;
  private final int currentState;

  private FenceState(String fenceKey, int currentState) {
    this.fenceKey = fenceKey;
    this.currentState = currentState;
  }

  public static FenceState extract(Intent intent) {
    return new FenceState(intent.getStringExtra(EXTRA_KEY), intent.getIntExtra(EXTRA_STATE, UNKNOWN));
  }

  public String getFenceKey() {
    return fenceKey;
  }

  public int getCurrentState() {
    return currentState;
  }
}
