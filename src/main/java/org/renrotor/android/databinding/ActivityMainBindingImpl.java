/*
 * Builds the main screen's binding. sViewsWithIds stays empty, so mapBindings fills only slot 0
 * with the root and no view is cast.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.renrotor.android.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A slot count of 1 holds just the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root view; the others follow sViewsWithIds.
    super(bindingComponent, root, 0);
    // Clears the layout tag that getLayoutId reads and lets setRootTag tie this binding to the
    // root.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  static {
    sViewsWithIds = new SparseIntArray();
  }
}
