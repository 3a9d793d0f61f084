/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
  public void onLocationResult(LocationResult result) {
  }
}
