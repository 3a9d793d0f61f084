/*
 * Keeps the fingerprint switch and the view model's biometricSettingsEnabled in step both ways.
 * setVariable and changes to the watched ObservableBoolean set dirty bits and request a rebind.
 * executeBindings then clears the bits, registers the current observable as local field 0 and sets
 * the switch to its value. Going the other way, the switch's listener reports to the view model
 * first and then writes the observable.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;

import org.renrotor.android.R;
import org.renrotor.android.BR;
import org.renrotor.android.ui.settings.BiometricSettingsViewModel;

public class ActivityBiometricSettingsBindingImpl extends ActivityBiometricSettingsBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Bit 0x1 marks a change in the watched boolean and bit 0x2 a new view model. The starting -1
   * has every bit set, so the binding counts as pending before invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ActivityBiometricSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ActivityBiometricSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root view; the others follow sViewsWithIds.
    super(bindingComponent, root, 1, (SwitchCompat) bindings[1], (Toolbar) bindings[2]);
    root.setTag(null);
    setRootTag(root);
    // Like a two-way binding with an onCheckedChanged handler: the view model hears the change
    // first, then the observable takes the new value.
    fingerprintSettingsLogin.setOnCheckedChangeListener((button, isChecked) -> {
      // With no view model yet, a toggle only changes the switch and is not reported.
      BiometricSettingsViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.onSettingsChanged(isChecked);
        viewModel.getBiometricSettingsEnabled().set(isChecked);
      }
    });
    invalidateAll();
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fingerprint_settings_login, 1);
    sViewsWithIds.put(R.id.fingerprint_toolbar, 2);
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Marks both the observable and the view model as changed.
      mDirtyFlags = 0x3L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.viewModel) {
      return false;
    }
    mViewModel = (BiometricSettingsViewModel) variable;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    BiometricSettingsViewModel viewModel = mViewModel;
    // Registering again on each pass moves the watch from an old view model's observable to the
    // new one's, or drops it when the view model is null.
    ObservableBoolean enabled = viewModel == null ? null : viewModel.getBiometricSettingsEnabled();
    updateRegistration(0, enabled);
    boolean checked = enabled != null && enabled.get();
    // Skips setChecked when the switch already shows the value, as it does right after a user
    // toggle.
    if (fingerprintSettingsLogin.isChecked() != checked) {
      fingerprintSettingsLogin.setChecked(checked);
    }
  }
}
