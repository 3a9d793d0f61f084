/*
 * Binding for the Bluetooth permission dialog. All its views and their lookup come from
 * EnableDialogBinding, and it adds nothing.
 */
package org.renrotor.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Data binding for enable_bluetooth_dialog.
 */
public abstract class EnableBluetoothDialogBinding extends EnableDialogBinding {
  protected EnableBluetoothDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
