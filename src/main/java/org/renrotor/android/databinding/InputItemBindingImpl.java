/*
 * Implements the input item binding, switching the text field between email and fax-number entry
 * according to isEmail. setIsEmail stores the flag, sets dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2. executeBindings snapshots and clears the bits under the lock;
 * when either bit is set, it computes an input type and a hint from the flag and applies them to
 * the edit text and label. mDirtyFlags is the state shared between the setters and the rebind, and
 * each method reads or writes it inside synchronized.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.renrotor.android.R;

public class InputItemBindingImpl extends InputItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final CardView mboundView0;

  private long mDirtyFlags = -1L;

  public InputItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private InputItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // mapBindings fills four slots: the CardView root at 0, the label at 1, the edit text at 2,
    // and input_btn at 3. The button is the only view listed in sViewsWithIds.
    super(bindingComponent, root, 0, (Button) bindings[3], (TextInputEditText) bindings[2], (TextInputLayout) bindings[1]);
    // Clears the tags that mapBindings used to locate these views.
    this.inputEditText.setTag(null);
    this.inputLabel.setTag(null);
    this.mboundView0 = (CardView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.input_btn, 3);
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (1 == variableId) {
      // The cast unboxes a Boolean, so a null or non-Boolean variable throws rather than making
      // the method return false.
      setIsEmail((boolean) variable);
    } else  {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setIsEmail(boolean IsEmail) {
    this.mIsEmail = IsEmail;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Snapshotting and zeroing under the lock means a setIsEmail call during the rest of this
      // method sets a fresh bit and triggers another pass, so the change is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int inputEditTextInputType = 0;
    String inputLabelHint = null;
    // Read once, so the type and hint computed below come from the same value.
    boolean isEmail = mIsEmail;

    // Either bit 0x1 (isEmail changed) or 0x2 (full invalidate) forces recomputation. For example,
    // after construction the flags are 0x2, so the first pass with isEmail false picks the
    // fax_number hint and the 0x80003 type.
    if ((dirtyFlags & 0x3L) != 0) {
      if (isEmail) {
        dirtyFlags |= 0x8L;
      } else {
        dirtyFlags |= 0x4L;
      }
      if (isEmail) {
        dirtyFlags |= 0x20L;
      } else {
        dirtyFlags |= 0x10L;
      }

      // text class with the email address variation, or phone class, both without suggestions
      inputEditTextInputType = isEmail ? 0x80021 : 0x80003;
      inputLabelHint = this.inputLabel.getResources().getString(isEmail ? R.string.email_address : R.string.fax_number);
    }
    // The same mask guards the view updates, so the views are touched only on passes that computed
    // new values.
    if ((dirtyFlags & 0x3L) != 0) {
      if (getBuildSdkInt() >= 3) {
        inputEditText.setInputType(inputEditTextInputType);
      }
      this.inputLabel.setHint(inputLabelHint);
    }
  }
  // dirty flag
  /* flag mapping
      flag 0 (0x1L): isEmail
      flag 1 (0x2L): null
    flag mapping end*/
}
