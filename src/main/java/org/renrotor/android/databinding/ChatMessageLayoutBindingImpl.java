/*
 * Implements the chat message binding for a layout that has no binding expressions, so it only
 * wires views into fields and tracks a single dirty bit. The constructor maps the root views into
 * an array and passes its entries to the superclass fields. It then calls invalidateAll, which
 * marks the binding dirty and schedules executeBindings; that method only clears the flags.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.renrotor.android.R;

public class ChatMessageLayoutBindingImpl extends ChatMessageLayoutBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts with every bit set, so the binding counts as pending even before the constructor's
   * invalidateAll narrows the flags to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ChatMessageLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View[] roots) {
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
  }

  private ChatMessageLayoutBindingImpl(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // mapBindings fills three slots: index 0 is the root layout, and sViewsWithIds places
    // chat_name at 1 and chat_message at 2. That is why bindings[2] is passed before bindings[1],
    // matching the superclass parameter order.
    super(bindingComponent, roots[0], 0, (LinearLayout) bindings[0], (TextView) bindings[2], (TextView) bindings[1]);
    this.chatLayout.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.chat_name, 1);
    sViewsWithIds.put(R.id.chat_message, 2);
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero bit, including the one set by invalidateAll, means executeBindings has not run
      // since.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
