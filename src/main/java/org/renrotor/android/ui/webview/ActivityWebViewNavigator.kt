/*
 * Defines the screen-side callbacks that the web view model and bridge invoke: permission and
 * settings requests, location and Bluetooth handling, printing, biometric prompts, file display
 * and web view navigation. ActivityWebViewModel calls the biometric, language, download-result and
 * reset methods from its result handlers.
 */
package org.renrotor.android.ui.webview

import android.content.Intent
import android.net.Uri
import java.io.File
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.ui.base.BaseNavigator

interface ActivityWebViewNavigator: BaseNavigator {
    fun sendDeviceInfo()
    fun storageRequest()
    fun cameraPermissionRequest()
    fun audioPermissionRequest()
    fun androidDeviceVersion()
    fun onBackPressed()
    fun isFromLogout(): Boolean
    fun onClickEnableOrDisableActivityRecognition()
    fun checkPermissionStatus()
    fun backgroundLocation(): Boolean
    fun alarmReminder(): Boolean
    fun reverseBridgeAction(actionId: String, actionData: String)
    fun notificationRequest()
    fun settingRequest()
    fun dismissGeofenceCard()
    fun launchLocationSettings()
    fun checkLocationPermissions(enabledClicked: Boolean)
    fun refreshLocation()
    fun checkBluetoothPermission()
    fun disconnectBluetooth()
    fun refreshLocationCard()
    fun setPageLevel(pageLevel: Int)
    fun doWebViewPrint(mychartURL: String?, selectedTab: String)
    fun goBack()
    fun printJobComplete(): Boolean
    /**
     * Called with false when the acting user differs from the stored one.
     */
    fun setShowBiometric(show: Boolean)
    /**
     * isForEnable is true after a successful login and false after the app-update fetch; password
     * is nullable because the stored one may be absent.
     */
    fun openBiometricPrompt(isForEnable: Boolean, username: String, password: String?)
    fun openPasswordResetDialog()
    fun languagePreference(language: String)
    fun showUsernameMismatchError()
    fun displayNotificationEnableDialog()
    fun downloadFile(downloadFile: DownloadFile)
    /**
     * showDownloadError, displayFile and displayUri are the three possible outcomes of a download
     * started by the view model.
     */
    fun showDownloadError()
    fun displayFile(file: File, mimeType: String)
    fun displayUri(uri: Uri, mimeType: String)
    fun setFullUrl(fullUrl: String)
    fun setWebUrl(webUrl: String)
    fun setWebViewTitle(title: String)
    fun runOnUiThread(action: Runnable)
    fun startActivity(intent: Intent)
}
