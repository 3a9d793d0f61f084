/*
 * Holds the app-not-found dialog's close and OK buttons, found and cast by the Impl subclass. With
 * no variables, NoVariableBinding does the rebinding.
 */
package org.renrotor.android.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

/**
 * Data binding for app_not_found_dialog.
 */
public abstract class AppNotFoundDialogBinding extends NoVariableBinding {
  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button enableOkBtn;

  protected AppNotFoundDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, Button buttonClose, Button enableOkBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonClose = buttonClose;
    this.enableOkBtn = enableOkBtn;
  }
}
