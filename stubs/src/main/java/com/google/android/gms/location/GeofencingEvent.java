/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 * Read from the extras that GeofencingClient puts on the PendingIntent it fires.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
  static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
  static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_list";
  static final String EXTRA_ERROR = "gms_error_code";

  private final int errorCode;
  private final int transition;
  private final List<Geofence> triggering = new ArrayList<>();

  private GeofencingEvent(Intent intent) {
    errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
    transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
    ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
    if (ids != null) {
      for (String id : ids) {
        triggering.add(new Geofence.Builder().setRequestId(id).setTransitionTypes(transition).build());
      }
    }
  }

  /** Null for an intent that carries no geofencing event. */
  public static GeofencingEvent fromIntent(Intent intent) {
    if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR))) {
      return null;
    }
    return new GeofencingEvent(intent);
  }

  public boolean hasError() {
    return errorCode != -1;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public int getGeofenceTransition() {
    return transition;
  }

  public List<Geofence> getTriggeringGeofences() {
    return triggering;
  }
}
