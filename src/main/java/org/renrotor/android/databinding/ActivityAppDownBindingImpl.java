/*
 * Builds the app-down binding from an inflated root. mapBindings walks the view tree once and puts
 * each view whose id is in sViewsWithIds into the slot that table gives. The private constructor
 * then casts slots 1 to 5 to the parent's fields.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.renrotor.android.R;

public class ActivityAppDownBindingImpl extends ActivityAppDownBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  public ActivityAppDownBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 6 is the slot count, the root plus five ids, so it must grow with the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivityAppDownBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root view; the others follow sViewsWithIds.
    super(bindingComponent, root, 0, (TextView) bindings[1], (Button) bindings[2], (TextView) bindings[3], (ImageView) bindings[4], (TextView) bindings[5]);
    // Clears the layout tag that getLayoutId reads, then lets setRootTag tie this binding to the
    // root.
    root.setTag(null);
    setRootTag(root);
    // Marks the binding dirty so that a first rebind is requested.
    invalidateAll();
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.app_down_body, 1);
    sViewsWithIds.put(R.id.app_down_btn, 2);
    sViewsWithIds.put(R.id.app_down_title, 3);
    sViewsWithIds.put(R.id.app_not_found_arrow, 4);
    sViewsWithIds.put(R.id.app_not_found_text, 5);
  }
}
