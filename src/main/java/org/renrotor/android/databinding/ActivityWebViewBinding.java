/*
 * Holds the two WebViews of the web view screen, passed in already found and cast by the Impl
 * subclass. No variables are bound, so NoVariableBinding handles rebinding.
 */
package org.renrotor.android.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/**
 * Data binding for activity_web_view.
 */
public abstract class ActivityWebViewBinding extends NoVariableBinding {
  @NonNull
  public final WebView webViewPrimary;

  @NonNull
  public final WebView webViewSecondary;

  protected ActivityWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount, WebView webViewPrimary, WebView webViewSecondary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webViewPrimary = webViewPrimary;
    this.webViewSecondary = webViewSecondary;
  }
}
