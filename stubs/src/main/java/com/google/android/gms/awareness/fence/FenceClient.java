/*
 * Stand-in for Google Play services' Awareness API (not served, and a device service).
 * Keeps the registered fences and sends each one's state to its PendingIntent when it is added
 * and whenever the detected activity changes it.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FenceClient {
  private static final Map<String, Registered> fences = new LinkedHashMap<>();
  private static int detectedActivity = DetectedActivityFence.UNKNOWN_ACTIVITY;

  private final Context context;

  private static final class Registered {
    final AwarenessFence fence;
    final PendingIntent intent;
    int state = -1;

    Registered(AwarenessFence fence, PendingIntent intent) {
      this.fence = fence;
      this.intent = intent;
    }
  }

  public FenceClient(Context context) {
    this.context = context;
  }

  public Task<Void> updateFences(FenceUpdateRequest request) {
    synchronized (fences) {
      for (String key : request.removed) {
        fences.remove(key);
      }
      for (Map.Entry<String, Object[]> e : request.added.entrySet()) {
        Registered r = new Registered((AwarenessFence) e.getValue()[0], (PendingIntent) e.getValue()[1]);
        fences.put(e.getKey(), r);
        report(context, e.getKey(), r);
      }
    }
    return Tasks.forResult(null);
  }

  /** The device reports a newly detected activity; fences whose state it changes are told. */
  public static void setDetectedActivity(Context context, int activityType) {
    synchronized (fences) {
      detectedActivity = activityType;
      for (Map.Entry<String, Registered> e : fences.entrySet()) {
        report(context, e.getKey(), e.getValue());
      }
    }
  }

  private static void report(Context context, String key, Registered r) {
    int state = r.fence.evaluate(detectedActivity);
    if (state == r.state) {
      return;
    }
    r.state = state;
    Intent fillIn = new Intent()
        .putExtra(FenceState.EXTRA_KEY, key)
        .putExtra(FenceState.EXTRA_STATE, state);
    try {
      r.intent.send(context, 0, fillIn);
    } catch (PendingIntent.CanceledException e) {
      Log.w("FenceClient", "Fence intent cancelled", e);
    }
  }
}
