/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
  public static final int INITIAL_TRIGGER_ENTER = 1;

  final List<Geofence> geofences;
  final int initialTrigger;

  private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
    this.geofences = geofences;
    this.initialTrigger = initialTrigger;
  }

  public static final class Builder {
    private final List<Geofence> geofences = new ArrayList<>();
    private int initialTrigger;

    public Builder addGeofence(Geofence geofence) {
      geofences.add(geofence);
      return this;
    }

    public Builder setInitialTrigger(int initialTrigger) {
      this.initialTrigger = initialTrigger;
      return this;
    }

    /**
     * Builds even when no geofence was added, unlike Play services, whose build() throws when the
     * list is empty.
     */
    public GeofencingRequest build() {
      return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger);
    }
  }
}
