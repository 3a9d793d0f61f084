package org.renrotor.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Data binding for enable_storage_dialog.
 */
public abstract class EnableStorageDialogBinding extends NoVariableBinding {
  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button enableCancelBtn;

  @NonNull
  public final TextView enableDialogTitle;

  @NonNull
  public final Button enableSettingsBtn;

  protected EnableStorageDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, Button buttonClose, Button enableCancelBtn, TextView enableDialogTitle, Button enableSettingsBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonClose = buttonClose;
    this.enableCancelBtn = enableCancelBtn;
    this.enableDialogTitle = enableDialogTitle;
    this.enableSettingsBtn = enableSettingsBtn;
  }
}
