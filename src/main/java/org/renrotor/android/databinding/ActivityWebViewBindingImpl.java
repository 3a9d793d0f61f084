/*
 * Builds the web view screen's binding. mapBindings puts the views with ids webViewPrimary and
 * webViewSecondary into slots 1 and 2, and the constructor casts both to WebView for the parent's
 * fields.
 */
package org.renrotor.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.renrotor.android.R;

public class ActivityWebViewBindingImpl extends ActivityWebViewBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  public ActivityWebViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root and the two WebViews.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ActivityWebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root view; the others follow sViewsWithIds.
    super(bindingComponent, root, 0, (WebView) bindings[1], (WebView) bindings[2]);
    // Clears the tag that getLayoutId reads, then ties this binding to the root.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.webViewPrimary, 1);
    sViewsWithIds.put(R.id.webViewSecondary, 2);
  }
}
