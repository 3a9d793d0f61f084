/*
 * Fetches the app update configuration and picks the next screen from it. fetchAppUpdate sends a
 * language index to serviceHelper, runs the call on the io scheduler and handles the result on the
 * ui scheduler. An error opens the server-error app-down screen. A success is stored in appContext
 * and checked in a fixed order: Android app-down, then minimum version, then the web app-down
 * flag, and only then the web view loads. The idling counter is raised before the call and lowered
 * in both outcomes, so instrumented tests wait for it.
 */
package org.renrotor.android.ui.main

import android.annotation.SuppressLint

import org.renrotor.android.data.DataManager
import org.renrotor.android.data.model.AppUpdate
import org.renrotor.android.data.model.AuthenticatedUser
import org.renrotor.android.rx.SchedulerProvider
import org.renrotor.android.ui.base.BaseSingleCallBack
import org.renrotor.android.ui.base.BaseViewModel
import org.renrotor.android.util.IdlingUtils
import org.renrotor.android.util.APP_DOWN_MOBILE_WEB
import org.renrotor.android.util.APP_DOWN_SERVER_ERROR
import org.renrotor.android.util.APP_DOWN_UPGRADE

/**
 * ViewModel class for [MainActivity]
 */
class MainViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel<MainNavigator>(dataManager, schedulerProvider) {

    /**
     * Regex separating the parts of a version number.
     */
    private val appUpgradeSeparator = "\\."

    private val authenticatedUser : AuthenticatedUser?
        get() = appContext.authenticatedUser

    /**
     * These getters have no backing fields, so each read queries preferences or decrypts again and
     * nothing is cached.
     */
    val username : String?
        get() = preferencesHelper.fetchUsername()

    val password : String
        get() = dataManager.decryptedPassword()

    @SuppressLint("CheckResult")
    fun fetchAppUpdate() {
        IdlingUtils.countingIdlingResource.increment()
        setIsLoading(true)
        // The index is 1 when the stored language id is "es" and 0 for any other id, including
        // when none is stored.
        var language = 0
        preferencesHelper?.let {
            if(it.fetchLanguageId() ==  "es" ){
                language = 1
            }

        }
        compositeDisposable.add(
            serviceHelper.fetchAppUpdate(language)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribeWith(object : BaseSingleCallBack<AppUpdate, MainNavigator>(navigator!!) {
                    override fun onError(throwable: Throwable) {
                        // Each outcome lowers the counter exactly once, matching the single
                        // increment above.
                        IdlingUtils.countingIdlingResource.decrement()
                        setIsLoading(false)
                        navigator!!.openAppDownActivity(APP_DOWN_SERVER_ERROR)
                    }

                    override fun onSuccess(t: AppUpdate) {
                        IdlingUtils.countingIdlingResource.decrement()
                        setIsLoading(false)
                        appContext.appUpdate = t
                        // An Android app-down response returns here, before the version check
                        // runs.
                        if (t.android.appDown == true) {
                            navigator!!.openAppDownActivity(APP_DOWN_MOBILE_WEB)
                            return
                        }

                        // minimumSupportedVersion must be present in the response, because !! is
                        // applied to it.
                        if (doesRequireUpdate(t.android.minimumSupportedVersion!!)) {
                            navigator!!.openAppDownActivity(APP_DOWN_UPGRADE)
                            return
                        }

                        // The web app-down flag is only stored; it does not stop the web view from
                        // loading below.
                        if (t.web.appDown == true) {
                            preferencesHelper.updateWebAppDown(true)
                        }

                        navigator!!.loadWebViewActivity()
                    }

                })
        )
    }


    fun doesRequireUpdate(updatedVersion: String): Boolean {
        val versionNumbers = updatedVersion.split(appUpgradeSeparator.toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        // The installed version is hard-coded here; it is not read from the package.
        val currentVersion = "3.145.0.0"
        val currentVersionNumbers = currentVersion.split(appUpgradeSeparator.toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        var index = 0

        while (index < versionNumbers.size) {
            val upgradedMajor = versionNumbers[index].toInt()
            val currentMajor = currentVersionNumbers[index].toInt()

            if (upgradedMajor > currentMajor) {
                return true
            } else if (upgradedMajor < currentMajor) {
                return false
            }

            index += 1
        }

        // When every compared part is equal, as with "3.145", no update is required.
        return false
    }
}
