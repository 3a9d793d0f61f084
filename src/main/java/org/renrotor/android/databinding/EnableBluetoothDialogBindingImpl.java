/*
 * The concrete class getDataBinder creates for enable_bluetooth_dialog; it passes the component
 * and root straight to EnableDialogBinding's lookup.
 */
package org.renrotor.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class EnableBluetoothDialogBindingImpl extends EnableBluetoothDialogBinding {
  public EnableBluetoothDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
