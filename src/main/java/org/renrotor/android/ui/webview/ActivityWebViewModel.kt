/*
 * Backs the web view screen and turns login, username and user-detail results from the page into
 * stored credentials, stored user data and biometric prompts on the navigator. File downloads and
 * the app-update fetch run on the io scheduler and report back to the navigator on the ui
 * scheduler. Each async call raises the idling counter before it subscribes, and both of its
 * callbacks lower it again. fetchAppUpdate stores appContext.appUpdate, which hasFeatureUpdate
 * reads. shouldShowFeatureUpdate needs appContext.authenticatedUser, which onSuccessUserDetails
 * sets.
 */
package org.renrotor.android.ui.webview

import android.os.Build
import android.provider.Settings
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import android.net.Uri
import org.renrotor.android.data.DataManager
import org.renrotor.android.data.model.AppUpdate
import org.renrotor.android.data.model.AuthenticatedUser
import org.renrotor.android.data.model.bridge.DeviceInfo
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.data.model.bridge.LoginResponse
import org.renrotor.android.data.model.bridge.UpdateUsername
import org.renrotor.android.data.model.bridge.UserDetails
import org.renrotor.android.rx.SchedulerProvider
import org.renrotor.android.ui.base.BaseSingleCallBack
import org.renrotor.android.ui.base.BaseViewModel
import org.renrotor.android.util.IdlingUtils
import org.renrotor.android.util.LOCATION_SETTINGS_REQUIRED

class ActivityWebViewModel(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BaseViewModel<ActivityWebViewNavigator>(dataManager, schedulerProvider) {

    /**
     * Re-read from appContext on each access, so it reflects the latest assignment in
     * onSuccessUserDetails.
     */
    private val authenticatedUser: AuthenticatedUser?
        get() = appContext.authenticatedUser

    /**
     * Both getters read storage again on every access, so comparisons always use the currently
     * stored credentials.
     */
    val username: String?
        get() = preferencesHelper.fetchUsername()
    val password: String?
        get() = dataManager.decryptedPassword()
    /**
     * Built fresh on each read; manufacturer and model are joined with no separator, e.g. "Acme" +
     * "X1" gives "AcmeX1".
     */
    val deviceInfo: DeviceInfo
        get() {
            val deviceId = Settings.Secure.getString(appContext.contentResolver,
                Settings.Secure.ANDROID_ID)
            val appInstanceToken = preferencesHelper.fetchInstanceToken()
            val deviceModel = Build.MANUFACTURER + Build.MODEL
            val androidVersion = Build.VERSION.RELEASE
            return DeviceInfo(deviceId, appInstanceToken, deviceModel, androidVersion)
        }
    var locationStatus: Int = LOCATION_SETTINGS_REQUIRED
    /**
     * Escaped because split treats it as a regex; a bare "." would match every character.
     */
    private val appUpgradeSeparator = "\\."
    /**
     * Set from the screen through setFpOptionClicked and read only by onLoginFailed.
     */
    private var isFpOptionClicked = false

    /**
     * Case-insensitive; captures everything after filename= up to the next quote, e.g. attachment;
     * filename="report.pdf" gives report.pdf. If nothing matches, the input comes back unchanged.
     */
    fun getFileName(contentDisposition: String): String{
        val pat = "(?i)^.*filename=\"?([^\"]+)\"?.*$".toRegex()
        return pat.replaceFirst(contentDisposition, "$1")
    }

    /**
     * With no dot, lastIndexOf gives -1, so the whole name is returned; "a.tar.gz" gives "gz".
     */
    fun getFileExtension(fileName: String): String {
        return fileName.substring(fileName.lastIndexOf('.') + 1)
    }

    /**
     * authenticatedUser must be set first. When there is no update, the dismissed flag is also
     * set, so later calls return false even after new update info arrives.
     */
    fun shouldShowFeatureUpdate(): Boolean {
        if (appContext.authenticatedUser!!.isAppUpdateDismissed || !hasFeatureUpdate()) {
            appContext.authenticatedUser!!.isAppUpdateDismissed = true
            return false
        }

        return true
    }

    /**
     * False until fetchAppUpdate has stored update info and while the version threshold is absent.
     */
    fun hasFeatureUpdate(): Boolean {
        if (appContext.appUpdate != null && appContext.appUpdate!!.android.showMessageForVersionBelow != null) {
            return doesRequireUpdate(appContext.appUpdate!!.android.showMessageForVersionBelow!!)
        }
        return false
    }

    fun onLogout() {
        dataManager.setUserAsLoggedOut()
    }

    // Compares the given version part by part with the installed version
    private fun doesRequireUpdate(featureUpdate: String): Boolean {
        val lastFeatureArray = featureUpdate.split(appUpgradeSeparator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val currentVersion = "3.145.0.0"
        val currentVersionArray = currentVersion.split(appUpgradeSeparator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in lastFeatureArray.indices) {
            val lastFeatureValue = Integer.parseInt(lastFeatureArray[i])
            val currentValue = Integer.parseInt(currentVersionArray[i])
            if (lastFeatureValue > currentValue) {
                return true
            } else if (lastFeatureValue < currentValue) {
                return false
            }
        }
        return false
    }

    fun downloadFile(file: DownloadFile) {
        // Raised before subscribing; each callback below lowers it once so the counter stays
        // balanced.
        IdlingUtils.countingIdlingResource.increment()

        compositeDisposable.add(dataManager.downloadBase64File(file)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribeWith<BaseSingleCallBack<File, ActivityWebViewNavigator>>(object: BaseSingleCallBack<File, ActivityWebViewNavigator>(navigator!!){
                override fun onError(throwable: Throwable) {
                    IdlingUtils.countingIdlingResource.decrement()
                    navigator!!.showDownloadError()
                }

                override fun onSuccess(t: File) {
                    IdlingUtils.countingIdlingResource.decrement()
                    navigator!!.displayFile(t, file.mimeType)
                }

            }))
    }

    /**
     * Same flow as downloadFile, but the result is a Uri passed to displayUri.
     */
    fun downloadFileToUri(file: DownloadFile) {
        IdlingUtils.countingIdlingResource.increment()

        compositeDisposable.add(dataManager.downloadFileToUri(file)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribeWith<BaseSingleCallBack<Uri, ActivityWebViewNavigator>>(object: BaseSingleCallBack<Uri, ActivityWebViewNavigator>(navigator!!) {
                override fun onError(throwable: Throwable) {
                    IdlingUtils.countingIdlingResource.decrement()
                    navigator!!.showDownloadError()
                }

                override fun onSuccess(t: Uri) {
                    IdlingUtils.countingIdlingResource.decrement()
                    navigator!!.displayUri(t, file.mimeType)
                }

            }))
    }

    fun onLoginSuccess(loginResponse: LoginResponse) {
        // Must run before saveUsername, which overwrites the stored name. When a different user
        // logs in and a name was stored, biometrics are hidden.
        if(loginResponse.username != username && username != null) {
            navigator!!.setShowBiometric(false)
        }
        saveUsername(loginResponse.username)
        savePassword(loginResponse.password)

        // isForEnable is true here, unlike the call after fetchAppUpdate.
        navigator!!.openBiometricPrompt(true, loginResponse.username, loginResponse.password)
    }

    fun onLoginFailed(userName: String) {
        // After a fingerprint attempt, a failure for the stored user opens password reset, and a
        // failure for another user hides biometrics. Without that attempt, biometrics are hidden
        // only when not enabled.
        if(isFpOptionClicked) {
            if (username == userName) {
                navigator!!.openPasswordResetDialog()
            } else {
                navigator!!.setShowBiometric(false)
            }
        } else if(!isBiometricEnabled()) {
            navigator!!.setShowBiometric(false)
        }
    }

    fun onSuccessUserName(updateUsername: UpdateUsername) {
        // The rename is followed only if it applies to the stored user; otherwise the stored name
        // is kept and biometrics are hidden.
        if(updateUsername.oldUsername == username) {
            saveUsername(updateUsername.newUsername)
        } else {
            navigator!!.setShowBiometric(false)
        }
    }

    fun onSuccessUserDetails(userDetails: UserDetails) {
        saveUserHash(userDetails.user.hash)
        saveCorrelationId(userDetails.correlationid)
        // Assigned before the next line, which dereferences authenticatedUser.
        appContext.authenticatedUser = userDetails.user

        notificationHelper.getMedicationAlerts(authenticatedUser!!.hash,
            preferencesHelper.fetchInstanceToken())

        // The stored language id must be non-null here.
        navigator!!.languagePreference(preferencesHelper.fetchLanguageId()!!)
    }

    fun setFpOptionClicked(fpOptionClicked: Boolean) {
        this.isFpOptionClicked = fpOptionClicked
    }

    private fun saveUsername(username: String) {
        dataManager.updateUsername(username)
    }

    private fun savePassword(password: String) {
        dataManager.updatePassword(password)
    }

    private fun saveUserHash(userHash: String?) {
        preferencesHelper.saveUserHash(userHash)
    }

    private fun saveCorrelationId(correlationId: String?) {
        preferencesHelper.saveCorrelationId(correlationId)
    }

    fun saveSsoToken(ssoToken: String) {
        dataManager.updateSsoToken(ssoToken)
    }

    fun saveRelationshipId(relationshipId: String) {
        dataManager.updateRelationshipId(relationshipId)
    }

    /**
     * These four wrap preference flags that record whether each biometric dialog has already been
     * shown.
     */
    internal fun hasBiometricEnrollDialogShown(): Boolean {
        return preferencesHelper.hasBiometricEnrollDialogShown()
    }

    internal fun hasEnableBiometricDialogShown(): Boolean {
        return preferencesHelper.hasEnableBiometricDialogShown()
    }

    internal fun updateEnableBiometricDialogShown(hasShown: Boolean) {
        preferencesHelper.updateEnableBiometricDialogShown(hasShown)
    }

    internal fun updateBiometricEnrollDialogShown(hasShown: Boolean) {
        preferencesHelper.updateBiometricEnrollDialogShown(hasShown)
    }

    fun fetchAppUpdate() {
        IdlingUtils.countingIdlingResource.increment()
        setIsLoading(true)
        // "es" maps to 1 in the request; any other id, null included, maps to 0.
        val isSpanish = preferencesHelper.fetchLanguageId() == "es"

        compositeDisposable.add(serviceHelper.fetchAppUpdate(if (isSpanish) 1 else 0)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribeWith<BaseSingleCallBack<AppUpdate, ActivityWebViewNavigator>>(object : BaseSingleCallBack<AppUpdate, ActivityWebViewNavigator>(navigator!!) {
                override fun onError(throwable: Throwable) {
                    IdlingUtils.countingIdlingResource.decrement()
                    // On error, the loading flag is cleared and appContext.appUpdate keeps its
                    // previous value.
                    setIsLoading(false)
                }

                override fun onSuccess(updateInfo: AppUpdate) {
                    IdlingUtils.countingIdlingResource.decrement()
                    setIsLoading(false)
                    appContext.appUpdate = updateInfo

                    if(!updateInfo.web.appDown) {
                        // Requires a stored username; password may be null.
                        navigator!!.openBiometricPrompt(false, username!!, password)
                    }
                }

            }))
    }

}
