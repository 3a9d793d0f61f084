/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationServices {
  private LocationServices() {
  }

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context.getApplicationContext());
  }

  public static GeofencingClient getGeofencingClient(Context context) {
    return GeofencingClient.forContext(context.getApplicationContext());
  }

  public static SettingsClient getSettingsClient(Context context) {
    return new SettingsClient(context.getApplicationContext());
  }

  /**
   * Picks the newest fix by time among Android's enabled providers, giving null when none has one.
   */
  static Location lastKnownLocation(LocationManager manager) {
    Location newest = null;
    for (String provider : manager.getProviders(true)) {
      Location location = manager.getLastKnownLocation(provider);
      if (location != null && (newest == null || location.getTime() > newest.getTime())) {
        newest = location;
      }
    }
    return newest;
  }
}
