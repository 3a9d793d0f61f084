/*
 * Stand-in for Google Play services' Awareness API (not served, and a device service).
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FenceUpdateRequest {
  final Map<String, Object[]> added;
  final List<String> removed;

  private FenceUpdateRequest(Map<String, Object[]> added, List<String> removed) {
    this.added = added;
    this.removed = removed;
  }

  public static final class Builder {
    private final Map<String, Object[]> added = new LinkedHashMap<>();
    private final List<String> removed = new ArrayList<>();

    public Builder addFence(String key, AwarenessFence fence, PendingIntent intent) {
      added.put(key, new Object[] {fence, intent});
      return this;
    }

    public Builder removeFence(String key) {
      removed.add(key);
      return this;
    }

    public FenceUpdateRequest build() {
      return new FenceUpdateRequest(added, removed);
    }
  }
}
