/*
 * The concrete class getDataBinder creates for enable_audio_dialog; it passes the component and
 * root straight to EnableDialogBinding's lookup.
 */
package org.renrotor.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class EnableAudioDialogBindingImpl extends EnableAudioDialogBinding {
  public EnableAudioDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
