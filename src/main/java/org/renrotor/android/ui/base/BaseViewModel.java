/*
 * Base for view models: it keeps the data manager and scheduler provider passed in, reaches the
 * data manager's helpers through delegating getters, and holds a loading flag for layouts to bind.
 * Subscriptions added to its composite are disposed when the view model is cleared, so work
 * started here ends with the screen's lifecycle. The navigator is the screen being driven and
 * stays null until the screen sets it.
 */
package org.renrotor.android.ui.base;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;

import org.renrotor.android.RenrotorApp;
import org.renrotor.android.data.DataManager;
import org.renrotor.android.data.model.ApiAnalytics;
import org.renrotor.android.data.model.HandleErrorAnalytics;
import org.renrotor.android.data.notification.NotificationHelper;
import org.renrotor.android.data.prefs.PreferencesHelper;
import org.renrotor.android.data.service.ServiceHelper;
import org.renrotor.android.rx.SchedulerProvider;

/**
 * Holds what every view model shares: the data manager and its helpers, the schedulers, the
 * subscriptions to dispose of, and the screen it drives.
 */
public abstract class BaseViewModel<N> extends ViewModel {
  private final DataManager dataManager;
  private final SchedulerProvider schedulerProvider;
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  /**
   * Starts false; setIsLoading changes it and bound views follow through the observable.
   */
  private final ObservableBoolean isLoading = new ObservableBoolean(false);
  private N navigator;

  public BaseViewModel(DataManager dataManager, SchedulerProvider schedulerProvider) {
    this.dataManager = dataManager;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  protected void onCleared() {
    // Disposing before super ends pending requests such as an analytics call; RxJava's composite
    // also disposes at once anything added after this point.
    compositeDisposable.dispose();
    super.onCleared();
  }

  public DataManager getDataManager() {
    return dataManager;
  }

  public SchedulerProvider getSchedulerProvider() {
    return schedulerProvider;
  }

  public RenrotorApp getAppContext() {
    return dataManager.getAppContext();
  }

  public PreferencesHelper getPreferencesHelper() {
    return dataManager.getPreferencesHelper();
  }

  public ServiceHelper getServiceHelper() {
    return dataManager.getServiceHelper();
  }

  public NotificationHelper getNotificationHelper() {
    return dataManager.getNotificationHelper();
  }

  public CompositeDisposable getCompositeDisposable() {
    return compositeDisposable;
  }

  public ObservableBoolean getIsLoading() {
    return isLoading;
  }

  public void setIsLoading(boolean loading) {
    isLoading.set(loading);
  }

  public N getNavigator() {
    return navigator;
  }

  public void setNavigator(N navigator) {
    this.navigator = navigator;
  }

  /**
   * Reads the flag from stored preferences on every call, so a change made through
   * updateBiometricEnabled shows up immediately.
   */
  public boolean isBiometricEnabled() {
    return getPreferencesHelper().checkBiometricEnabled();
  }

  public void updateBiometricEnabled(boolean enabled) {
    getPreferencesHelper().updateBiometricEnabled(enabled);
  }

  public void loggingErrorAnalytics(HandleErrorAnalytics handleErrorAnalytics) {
    getNotificationHelper().loggingErrorAnalytics(handleErrorAnalytics);
  }

  /**
   * Sends a menu or click event to the analytics endpoint; a failure is dropped.
   */
  public void loggingApiAnalytics(ApiAnalytics apiAnalytics) {
    // Correlation id and user hash are both read from stored preferences at call time.
    PreferencesHelper prefs = getPreferencesHelper();
    // The request runs on the IO scheduler and is observed on the UI one, and the observer joins
    // the composite so clearing the view model cancels it.
    compositeDisposable.add(getServiceHelper()
        .apiAnalytics(prefs.fetchCorrelationId(), prefs.fetchUserHash(), apiAnalytics)
        .subscribeOn(schedulerProvider.io())
        .observeOn(schedulerProvider.ui())
        .subscribeWith(new DisposableCompletableObserver() {
          @Override
          public void onComplete() {
          }

          @Override
          public void onError(Throwable e) {
          }
        }));
  }
}
