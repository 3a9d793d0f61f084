/*
 * Starts Koin with appModule and viewModelModule, passes itself to the shared
 * AppLifecycleListener, attaches that listener to the process lifecycle and registers itself for
 * activity callbacks. Those callbacks keep currentActivity on the latest activity that was
 * created, started or resumed, and on create and start they call isTablet, which may lock the
 * activity to portrait. The remaining public fields are process-wide state set from elsewhere;
 * AppDataManager.setUserAsLoggedOut, for one, clears authenticatedUser and
 * isEnableNotificationDlgShown.
 */
package org.renrotor.android

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.renrotor.android.data.model.AppUpdate
import org.renrotor.android.data.model.AuthenticatedUser
import org.renrotor.android.di.koin.appModule
import org.renrotor.android.di.koin.viewModelModule
import org.renrotor.android.ui.custom.AppLifecycleListener

/**
 * RenrotorApp is used as a global context throughout the application.
 */
class RenrotorApp : Application(), Application.ActivityLifecycleCallbacks {

    private val appLifecycleListener by lazy {
        AppLifecycleListener.instance
    }
    private var isAppTimeout = false
    private val disconnectHandler = Handler(Looper.getMainLooper())
    private val disconnectCallback = Runnable { isAppTimeout = true }

    /**
     * Only the created, started and resumed callbacks set it; pause, stop and destroy leave it
     * pointing at the last such activity.
     */
    var currentActivity: Activity? = null
        private set
    var authenticatedUser: AuthenticatedUser? = null
    var isAppInBackground = false
    var appUpdate: AppUpdate? = null
    var isEnableNotificationDlgShown: Boolean = false

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@RenrotorApp)
            modules(listOf(appModule, viewModelModule))
        }
        // Runs before addObserver below, since a newly added observer is at once brought up to the
        // current process state and may receive events immediately.
        appLifecycleListener.setAppContext(this@RenrotorApp)
        setupAppLifecycleListener()
        registerActivityLifecycleCallbacks(this)
    }

    private fun setupAppLifecycleListener() {
        ProcessLifecycleOwner
            .get()
            .lifecycle
            .addObserver(appLifecycleListener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        isTablet(activity)
    }

    // Locks phones (screens smaller than large) to portrait, except on API 26
    private fun isTablet(activity: Activity) {
        // Reads the application's configuration and keeps only the size bits of screenLayout.
        // Example: SCREENLAYOUT_SIZE_NORMAL makes xlarge and large both false, so tablet is false
        // and the activity is set to portrait on any API but 26.
        val xlarge = ((resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        val large = ((resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE)
        val tablet = xlarge || large

        if (!tablet && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        // Repeated on each start, so the lock is applied again whenever the activity comes back.
        isTablet(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        //do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        //do nothing
    }

    override fun onActivityPaused(activity: Activity) {
        //do nothing
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //do nothing
    }
}
