package org.renrotor.android.ui.base;

/**
 * What every screen offers the view model that drives it.
 */
public interface BaseNavigator {
  void handleError(Throwable throwable);

  void finishActivity();
}
