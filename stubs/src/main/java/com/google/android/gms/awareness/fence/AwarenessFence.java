/*
 * Stand-in for Google Play services' Awareness API (not served, and a device service).
 * A condition on the device's state.
 */
package com.google.android.gms.awareness.fence;

public abstract class AwarenessFence {
  /** FenceState.TRUE, FALSE or UNKNOWN for the activity the device reports. */
  abstract int evaluate(int detectedActivity);
}
