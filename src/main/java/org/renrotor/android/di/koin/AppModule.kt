/*
 * Declares the Koin dependency graph in two modules: appModule binds each helper interface to one
 * shared instance, and viewModelModule provides screen view models. Every get() call is resolved
 * by the type of the constructor parameter, so the modules must be loaded together for those
 * lookups to succeed.
 */
package org.renrotor.android.di.koin

import com.google.gson.GsonBuilder
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.renrotor.android.data.AppDataManager
import org.renrotor.android.data.DataManager
import org.renrotor.android.data.analytics.AnalyticsHelper
import org.renrotor.android.data.analytics.FirebaseAnalyticsHelper
import org.renrotor.android.data.geofence.GeofenceHelper
import org.renrotor.android.data.geofence.GeofenceRequestHelper
import org.renrotor.android.data.notification.FirebaseNotificationHelper
import org.renrotor.android.data.notification.NotificationHelper
import org.renrotor.android.data.prefs.AppPreferencesHelper
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.data.service.AppServiceHelper
import org.renrotor.android.data.service.ServiceHelper
import org.renrotor.android.rx.AppSchedulerProvider
import org.renrotor.android.rx.SchedulerProvider
import org.renrotor.android.ui.main.MainViewModel
import org.renrotor.android.ui.settings.BiometricSettingsViewModel
import org.renrotor.android.ui.webview.ActivityWebViewModel

/**
 * Each single block runs only on first request, and that instance is reused afterwards.
 */
val appModule = module {

    // gson
    single { GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() }

    // preferences
    single<PreferencesHelper> {
        AppPreferencesHelper(get(), "renrotor_pref")
    }

    // schedulers
    single<SchedulerProvider> {
        AppSchedulerProvider()
    }

    // analytics helper
    single<AnalyticsHelper> {
        FirebaseAnalyticsHelper(get())
    }

    // service helper
    single<ServiceHelper> {
        AppServiceHelper()
    }

    // notification
    single<NotificationHelper> {
        FirebaseNotificationHelper(get(), get(), get())
    }

    // geofence
    single<GeofenceHelper> {
        GeofenceRequestHelper(get())
    }

    // data manager
    single<DataManager> {
        // The six get() calls are matched to AppDataManager's parameter types, so each helper
        // bound above can feed it.
        AppDataManager(get(), get(), get(), get(), get(), get())
    }

}

/**
 * viewModel instances are tied to the Android ViewModel lifecycle of their owner, not shared
 * app-wide like singles.
 */
val viewModelModule = module {

    // main view model
    viewModel {
        MainViewModel(get(), get())
    }

    // ActivityWebViewModel
    viewModel {
        ActivityWebViewModel(get(), get())
    }

    // BiometricSettingsViewModel
    viewModel {
        BiometricSettingsViewModel(get(), get())
    }

}
