/*
 * Binds the email error dialog layout, whose root is a TextInputLayout holding a
 * TextInputEditText. inflate inflates the layout and hands its root to bind. bind finds the edit
 * text by id and throws a NullPointerException naming that id if it is absent.
 */
package org.renrotor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.renrotor.android.R;

public final class DialogEmailErrorBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final TextInputEditText dialogEmailEdit;

  @NonNull
  public final TextInputLayout dialogEmailLabel;

  private DialogEmailErrorBinding(@NonNull TextInputLayout rootView,
      @NonNull TextInputEditText dialogEmailEdit, @NonNull TextInputLayout dialogEmailLabel) {
    this.rootView = rootView;
    this.dialogEmailEdit = dialogEmailEdit;
    this.dialogEmailLabel = dialogEmailLabel;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmailErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmailErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself. A true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_email_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmailErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_email_edit;
      TextInputEditText dialogEmailEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogEmailEdit == null) {
        break missingId;
      }

      // The label is the root view itself, so dialogEmailLabel and getRoot return the same object.
      // The cast throws ClassCastException if the root is not a TextInputLayout.
      TextInputLayout dialogEmailLabel = (TextInputLayout) rootView;

      return new DialogEmailErrorBinding((TextInputLayout) rootView, dialogEmailEdit,
          dialogEmailLabel);
    }
    // Only one lookup can break out of the block, so id always names dialog_email_edit here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
