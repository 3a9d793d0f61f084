/*
 * Declares the data-binding class for the input item layout: a button, a text field with its
 * TextInputLayout label, and a bindable isEmail flag that decides how the field is configured. The
 * subclass implements setIsEmail, which stores the flag in mIsEmail and requests a rebind;
 * getIsEmail reads the flag back. All inflate and bind overloads resolve through ViewDataBinding
 * with the input_item layout id, using DataBindingUtil's default component when none is given.
 */
package org.renrotor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.renrotor.android.R;

public abstract class InputItemBinding extends ViewDataBinding {
  @NonNull
  public final Button inputBtn;

  @NonNull
  public final TextInputEditText inputEditText;

  @NonNull
  public final TextInputLayout inputLabel;

  /**
   * Defaults to false, so until setIsEmail is called a rebind configures the field for the
   * non-email case.
   */
  @Bindable
  protected boolean mIsEmail;

  protected InputItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button inputBtn, TextInputEditText inputEditText, TextInputLayout inputLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputBtn = inputBtn;
    this.inputEditText = inputEditText;
    this.inputLabel = inputLabel;
  }

  /**
   * Implemented by InputItemBindingImpl, where setVariable with id 1 also routes to it.
   */
  public abstract void setIsEmail(boolean isEmail);

  public boolean getIsEmail() {
    return mIsEmail;
  }

  @NonNull
  public static InputItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InputItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InputItemBinding>inflateInternal(inflater, R.layout.input_item, root, attachToRoot, component);
  }

  @NonNull
  public static InputItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InputItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InputItemBinding>inflateInternal(inflater, R.layout.input_item, null, false, component);
  }

  public static InputItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InputItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general ViewDataBinding that bind returns for the input_item layout id.
    return (InputItemBinding)bind(component, view, R.layout.input_item);
  }
}
