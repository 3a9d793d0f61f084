package org.renrotor.android.ui.base;

import androidx.annotation.NonNull;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * A single-result observer that hands errors to the screen unless a subclass handles them.
 */
public abstract class BaseSingleCallBack<T, N extends BaseNavigator> extends DisposableSingleObserver<T> {
  private final N navigator;

  public BaseSingleCallBack(@NonNull N navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onError(@NonNull Throwable throwable) {
    navigator.handleError(throwable);
  }
}
