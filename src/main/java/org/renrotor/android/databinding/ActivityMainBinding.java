/*
 * Binding for the main screen's layout, which has no views with ids and no variables.
 */
package org.renrotor.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Data binding for activity_main.
 */
public abstract class ActivityMainBinding extends NoVariableBinding {
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
