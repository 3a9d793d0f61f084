/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 * A request for updates at an interval.
 */
package com.google.android.gms.location;

public final class LocationRequest {
  final int priority;
  final long intervalMillis;

  private LocationRequest(int priority, long intervalMillis) {
    this.priority = priority;
    this.intervalMillis = intervalMillis;
  }

  public static final class Builder {
    private final int priority;
    private final long intervalMillis;

    public Builder(int priority, long intervalMillis) {
      this.priority = priority;
      this.intervalMillis = intervalMillis;
    }

    public Builder setWaitForAccurateLocation(boolean wait) {
      return this;
    }

    public Builder setMinUpdateIntervalMillis(long millis) {
      return this;
    }

    public Builder setMaxUpdateDelayMillis(long millis) {
      return this;
    }

    public LocationRequest build() {
      return new LocationRequest(priority, intervalMillis);
    }
  }
}
