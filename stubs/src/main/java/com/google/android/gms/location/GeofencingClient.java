/*
 * Stand-in for Google Play services' location API (the device service is not to be had here).
 * Geofences are watched against the locations Android's LocationManager reports; crossing one
 * fires its PendingIntent with the extras that GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {
  private static GeofencingClient instance;

  private final Context context;
  private final LocationManager manager;
  /** Each registered geofence by request id, with whether the device was last inside it. */
  private final Map<String, Watched> watched = new LinkedHashMap<>();
  private final LocationListener listener = this::onLocation;
  private boolean listening;

  private static final class Watched {
    final Geofence geofence;
    final PendingIntent intent;
    boolean inside;

    Watched(Geofence geofence, PendingIntent intent) {
      this.geofence = geofence;
      this.intent = intent;
    }
  }

  private GeofencingClient(Context context) {
    this.context = context;
    manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  static synchronized GeofencingClient forContext(Context context) {
    if (instance == null || instance.context != context) {
      instance = new GeofencingClient(context);
    }
    return instance;
  }

  public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
    Location last;
    try {
      if (!listening) {
        // Fences are checked only against GPS provider fixes, where Play services uses its own
        // fused location.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        listening = true;
      }
      last = LocationServices.lastKnownLocation(manager);
    } catch (SecurityException e) {
      return Tasks.forException(e);
    }
    for (Geofence geofence : request.geofences) {
      Watched w = new Watched(geofence, pendingIntent);
      watched.put(geofence.requestId, w);
      if (last != null && contains(geofence, last)) {
        w.inside = true;
        // Only an initial trigger of enter is acted on. A device already outside gets no exit
        // event when the fence is added, where Play services sends one for an initial trigger of
        // exit.
        if (request.initialTrigger == GeofencingRequest.INITIAL_TRIGGER_ENTER) {
          fire(w, Geofence.GEOFENCE_TRANSITION_ENTER);
        }
      }
    }
    return Tasks.forResult(null);
  }

  private void onLocation(Location location) {
    long now = System.currentTimeMillis();
    Iterator<Watched> it = watched.values().iterator();
    while (it.hasNext()) {
      Watched w = it.next();
      if (w.geofence.expiresAt < now) {
        it.remove();
        continue;
      }
      boolean inside = contains(w.geofence, location);
      if (inside != w.inside) {
        w.inside = inside;
        fire(w, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
      }
    }
  }

  private static boolean contains(Geofence geofence, Location location) {
    float[] distance = new float[1];
    Location.distanceBetween(geofence.latitude, geofence.longitude,
        location.getLatitude(), location.getLongitude(), distance);
    return distance[0] <= geofence.radius;
  }

  private void fire(Watched w, int transition) {
    if ((w.geofence.transitionTypes & transition) == 0) {
      return;
    }
    ArrayList<String> ids = new ArrayList<>();
    ids.add(w.geofence.requestId);
    Intent fillIn = new Intent()
        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
        .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
    try {
      w.intent.send(context, 0, fillIn);
    } catch (PendingIntent.CanceledException e) {
      Log.w("GeofencingClient", "Geofence intent cancelled", e);
    }
  }
}
