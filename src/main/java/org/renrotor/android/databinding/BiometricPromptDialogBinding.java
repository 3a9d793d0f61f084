/*
 * Binds the views of the biometric prompt dialog layout to typed fields so callers can reach them
 * without repeated lookups. Both inflate overloads inflate the layout and pass its root to bind.
 * bind looks up seven child views by id and either builds the binding or throws, naming the first
 * id it could not find. The instance does not change after construction, and getRoot returns the
 * layout's RelativeLayout root.
 */
package org.renrotor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.renrotor.android.R;

public final class BiometricPromptDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button buttonClosePrompt;

  @NonNull
  public final ImageView imgFingerprint;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  private BiometricPromptDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button buttonClosePrompt, @NonNull ImageView imgFingerprint,
      @NonNull TextView itemDescription, @NonNull TextView itemStatus,
      @NonNull TextView itemSubtitle, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.buttonClosePrompt = buttonClosePrompt;
    this.imgFingerprint = imgFingerprint;
    this.itemDescription = itemDescription;
    this.itemStatus = itemStatus;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BiometricPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BiometricPromptDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root rather than the parent,
    // which is what bind needs, so attaching is done by hand afterwards. If attachToParent is
    // true, parent must not be null or addView fails.
    View root = inflater.inflate(R.layout.biometric_prompt_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BiometricPromptDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path. id is set before
    // each lookup, so after the break it holds the id of the view that was missing. Lookups run in
    // a fixed order, so if several views are absent only the first in this order is reported.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.button_close_prompt;
      Button buttonClosePrompt = ViewBindings.findChildViewById(rootView, id);
      if (buttonClosePrompt == null) {
        break missingId;
      }

      id = R.id.img_fingerprint;
      ImageView imgFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (imgFingerprint == null) {
        break missingId;
      }

      id = R.id.item_description;
      TextView itemDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.item_status;
      TextView itemStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemStatus == null) {
        break missingId;
      }

      id = R.id.item_subtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a view of another type fails here with a
      // ClassCastException even when every child exists.
      return new BiometricPromptDialogBinding((RelativeLayout) rootView, btnCancel,
          buttonClosePrompt, imgFingerprint, itemDescription, itemStatus, itemSubtitle, itemTitle);
    }
    // Turns the numeric id into its resource name so the exception message names the view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
