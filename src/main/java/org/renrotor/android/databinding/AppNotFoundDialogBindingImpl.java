/*
 * Builds the app-not-found dialog binding. mapBindings places button_close in slot 1 and
 * enable_ok_btn in slot 2, and the constructor hands both to the parent cast as Button.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.renrotor.android.R;

public class AppNotFoundDialogBindingImpl extends AppNotFoundDialogBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  public AppNotFoundDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root and the two buttons.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private AppNotFoundDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root view; the others follow sViewsWithIds.
    super(bindingComponent, root, 0, (Button) bindings[1], (Button) bindings[2]);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.button_close, 1);
    sViewsWithIds.put(R.id.enable_ok_btn, 2);
  }
}
