/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 * Locations come from Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
  private final LocationManager manager;
  private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

  FusedLocationProviderClient(Context context) {
    manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /** The newest location any provider knows, or null. */
  public Task<Location> getLastLocation() {
    try {
      return Tasks.forResult(LocationServices.lastKnownLocation(manager));
    } catch (SecurityException e) {
      return Tasks.forException(e);
    }
  }

  public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    LocationListener listener = location ->
        callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
    try {
      // Updates come only from the GPS provider, at the request's interval and with no minimum
      // distance. Play services' fused client instead blends all of its location sources.
      manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, looper);
    } catch (SecurityException e) {
      return Tasks.forException(e);
    }
    listeners.put(callback, listener);
    return Tasks.forResult(null);
  }

  public Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      manager.removeUpdates(listener);
    }
    return Tasks.forResult(null);
  }
}
