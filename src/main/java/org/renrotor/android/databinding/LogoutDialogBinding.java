/*
 * Holds the logout dialog's close, no and yes buttons, found and cast by the Impl subclass. No
 * variables are bound, so NoVariableBinding handles rebinding.
 */
package org.renrotor.android.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

/**
 * Data binding for logout_dialog.
 */
public abstract class LogoutDialogBinding extends NoVariableBinding {
  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button noBtn;

  @NonNull
  public final Button yesBtn;

  protected LogoutDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, Button buttonClose, Button noBtn, Button yesBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonClose = buttonClose;
    this.noBtn = noBtn;
    this.yesBtn = yesBtn;
  }
}
