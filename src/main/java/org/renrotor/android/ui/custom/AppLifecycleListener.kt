/*
 * Singleton lifecycle observer that copies start and stop events into the app object's
 * isAppInBackground flag: onStart clears it and onStop sets it. setAppContext must run before
 * either callback, because both use the stored app with !! and throw if it is null.
 */
package org.renrotor.android.ui.custom

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.renrotor.android.RenrotorApp

class AppLifecycleListener private constructor() : DefaultLifecycleObserver {
    private var mAppContext: RenrotorApp? = null
    override fun onStart(owner: LifecycleOwner) {
        mAppContext!!.isAppInBackground = false
    }

    override fun onStop(owner: LifecycleOwner) {
        mAppContext!!.isAppInBackground = true
    }

    fun setAppContext(appContext: RenrotorApp?) {
        this.mAppContext = appContext
    }

    companion object {
        val instance: AppLifecycleListener
            get() = LazyHolder.INSTANCE
    }

    /**
     * Holder object creates the single instance the first time instance is read.
     */
    private object LazyHolder {
        val INSTANCE = AppLifecycleListener()
    }
}
