/*
 * Stand-in for Google Play services' Awareness API (not served, and a device service).
 */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.fence.FenceClient;

public final class Awareness {
  private Awareness() {
  }

  public static FenceClient getFenceClient(Context context) {
    return new FenceClient(context.getApplicationContext());
  }
}
