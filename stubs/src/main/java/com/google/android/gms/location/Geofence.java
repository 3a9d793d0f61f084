/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 * A circular region, reported on entry or exit.
 */
package com.google.android.gms.location;

public final class Geofence {
  public static final int GEOFENCE_TRANSITION_ENTER = 1;
  public static final int GEOFENCE_TRANSITION_EXIT = 2;
  public static final long NEVER_EXPIRE = -1L;

  final String requestId;
  final double latitude;
  final double longitude;
  final float radius;
  final long expiresAt;
  final int transitionTypes;

  private Geofence(Builder b) {
    requestId = b.requestId;
    latitude = b.latitude;
    longitude = b.longitude;
    radius = b.radius;
    expiresAt = b.duration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + b.duration;
    transitionTypes = b.transitionTypes;
  }

  public String getRequestId() {
    return requestId;
  }

  public static final class Builder {
    private String requestId;
    private double latitude;
    private double longitude;
    private float radius;
    private long duration = NEVER_EXPIRE;
    private int transitionTypes;

    public Builder setRequestId(String requestId) {
      this.requestId = requestId;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      return this;
    }

    public Builder setExpirationDuration(long millis) {
      this.duration = millis;
      return this;
    }

    public Builder setTransitionTypes(int transitionTypes) {
      this.transitionTypes = transitionTypes;
      return this;
    }

    public Geofence build() {
      // Only the request id and the transition types are checked. Play services also rejects a
      // geofence whose region was never set; here such a region stays at radius 0 around 0, 0.
      if (requestId == null || transitionTypes == 0) {
        throw new IllegalArgumentException("A geofence needs a request id and transition types");
      }
      return new Geofence(this);
    }
  }
}
