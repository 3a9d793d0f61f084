/*
 * Holds the five views with ids on the app-down screen, once the Impl subclass has found and cast
 * them. It binds no variables, so NoVariableBinding does all the rebinding work.
 */
package org.renrotor.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Data binding for activity_app_down.
 */
public abstract class ActivityAppDownBinding extends NoVariableBinding {
  @NonNull
  public final TextView appDownBody;

  @NonNull
  public final Button appDownBtn;

  @NonNull
  public final TextView appDownTitle;

  @NonNull
  public final ImageView appNotFoundArrow;

  @NonNull
  public final TextView appNotFoundText;

  /**
   * The views arrive already found and cast by the subclass, in the same order as the fields.
   */
  protected ActivityAppDownBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView appDownBody, Button appDownBtn, TextView appDownTitle, ImageView appNotFoundArrow, TextView appNotFoundText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appDownBody = appDownBody;
    this.appDownBtn = appDownBtn;
    this.appDownTitle = appDownTitle;
    this.appNotFoundArrow = appNotFoundArrow;
    this.appNotFoundText = appNotFoundText;
  }
}
