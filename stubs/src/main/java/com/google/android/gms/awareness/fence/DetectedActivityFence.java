/*
 * Stand-in for Google Play services' Awareness API (not served, and a device service).
 * True while the device reports one of the given activities.
 */
package com.google.android.gms.awareness.fence;

public final class DetectedActivityFence {
  public static final int IN_VEHICLE = 0;
  /** What the device reports before it has detected any activity. */
  public static final int UNKNOWN_ACTIVITY = 4;

  private DetectedActivityFence() {
  }

  public static AwarenessFence during(int... activityTypes) {
    return new AwarenessFence() {
      @Override
      int evaluate(int detectedActivity) {
        if (detectedActivity == UNKNOWN_ACTIVITY) {
          return FenceState.UNKNOWN;
        }
        for (int type : activityTypes) {
          if (type == detectedActivity) {
            return FenceState.TRUE;
          }
        }
        return FenceState.FALSE;
      }
    };
  }
}
