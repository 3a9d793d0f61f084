/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 * Location settings are met when Android's location is on; otherwise the failure can be resolved
 * in the system's location settings.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
  private final Context context;

  SettingsClient(Context context) {
    this.context = context;
  }

  public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager.isLocationEnabled()) {
      return Tasks.forResult(null);
    }
    PendingIntent settings = PendingIntent.getActivity(context, 0,
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
    return Tasks.forException(new ResolvableApiException(
        new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)));
  }
}
