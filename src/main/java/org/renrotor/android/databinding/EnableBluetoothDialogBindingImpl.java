package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.renrotor.android.R;

public class EnableBluetoothDialogBindingImpl extends EnableBluetoothDialogBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  public EnableBluetoothDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private EnableBluetoothDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root view; the others follow sViewsWithIds.
    super(bindingComponent, root, 0, (Button) bindings[1], (Button) bindings[2], (TextView) bindings[3], (Button) bindings[4]);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.button_close, 1);
    sViewsWithIds.put(R.id.enable_cancel_btn, 2);
    sViewsWithIds.put(R.id.enable_dialog_title, 3);
    sViewsWithIds.put(R.id.enable_settings_btn, 4);
  }
}
