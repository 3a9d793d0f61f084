package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.renrotor.android.R;

/**
 * The binding of the permission dialogs' layouts, which all hold the same views: a close button,
 * a title, and the settings and cancel buttons. Each such layout's binding extends it.
 */
public abstract class EnableDialogBinding extends NoVariableBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.button_close, 1);
    sViewsWithIds.put(R.id.enable_cancel_btn, 2);
    sViewsWithIds.put(R.id.enable_dialog_title, 3);
    sViewsWithIds.put(R.id.enable_settings_btn, 4);
  }

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button enableCancelBtn;

  @NonNull
  public final TextView enableDialogTitle;

  @NonNull
  public final Button enableSettingsBtn;

  protected EnableDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private EnableDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Slot 0 is the root view; the others follow sViewsWithIds.
    this.buttonClose = (Button) bindings[1];
    this.enableCancelBtn = (Button) bindings[2];
    this.enableDialogTitle = (TextView) bindings[3];
    this.enableSettingsBtn = (Button) bindings[4];
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
