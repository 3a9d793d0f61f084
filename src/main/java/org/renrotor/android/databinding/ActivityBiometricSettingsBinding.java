/*
 * Holds the biometric settings screen's switch and toolbar, plus the view model the Impl subclass
 * binds as BR.viewModel. It extends ViewDataBinding directly, since it has a variable to bind and
 * an observable to watch.
 */
package org.renrotor.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import org.renrotor.android.ui.settings.BiometricSettingsViewModel;

/**
 * Data binding for activity_biometric_settings. Its switch follows the view model's biometricSettingsEnabled and reports
 * each change to onSettingsChanged.
 */
public abstract class ActivityBiometricSettingsBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat fingerprintSettingsLogin;

  @NonNull
  public final Toolbar fingerprintToolbar;

  /**
   * Set through setVariable and null until then, in which case the switch shows unchecked.
   */
  protected BiometricSettingsViewModel mViewModel;

  protected ActivityBiometricSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, SwitchCompat fingerprintSettingsLogin, Toolbar fingerprintToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fingerprintSettingsLogin = fingerprintSettingsLogin;
    this.fingerprintToolbar = fingerprintToolbar;
  }
}
