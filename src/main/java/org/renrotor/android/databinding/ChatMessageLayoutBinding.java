/*
 * Declares the data-binding class for the chat message layout, exposing its root LinearLayout and
 * two TextViews as fields that a subclass fills in through the constructor. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with the chat_message_layout id, and every bind overload
 * ends in ViewDataBinding's bind for the same id. The overloads without a component argument pass
 * DataBindingUtil's default component.
 */
package org.renrotor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renrotor.android.R;

public abstract class ChatMessageLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout chatLayout;

  @NonNull
  public final TextView chatMessage;

  @NonNull
  public final TextView chatName;

  /**
   * _localFieldCount goes to ViewDataBinding, which uses it to size its tracking of observed
   * fields; the implementation in this package passes 0.
   */
  protected ChatMessageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout chatLayout, TextView chatMessage, TextView chatName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatLayout = chatLayout;
    this.chatMessage = chatMessage;
    this.chatName = chatName;
  }

  @NonNull
  public static ChatMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated four-argument overload, so both paths inflate the same layout
    // with the same root handling.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChatMessageLayoutBinding>inflateInternal(inflater, R.layout.chat_message_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ChatMessageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChatMessageLayoutBinding>inflateInternal(inflater, R.layout.chat_message_layout, null, false, component);
  }

  public static ChatMessageLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatMessageLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's bind returns the general binding type for this layout id, and the cast
    // narrows it to this class.
    return (ChatMessageLayoutBinding)bind(component, view, R.layout.chat_message_layout);
  }
}
