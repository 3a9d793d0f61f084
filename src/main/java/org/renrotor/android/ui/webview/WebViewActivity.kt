/*
 * Hosts the portal web app in a WebView and acts as the native side of a two-way bridge. The page
 * calls native code through the JavaScript interface registered as mobile. Native results go back
 * through reverseBridgeAction, which evaluates a script that calls
 * window.mobile.bridge.reverseAction. Around that bridge the activity runs permission prompts and
 * reports each outcome by a numeric id, gets the device location, uploads, downloads and prints
 * files, reads a Bluetooth scale, checks for driving with an awareness fence, and handles
 * biometric login. Fields such as uploadFilePath, downloadUrl and the upload flags carry state
 * from a request to its asynchronous answer in onActivityResult or onRequestPermissionsResult.
 * Lifecycle methods pair their registrations: onCreate binds what onDestroy unbinds, onResume
 * registers what onStop unregisters, and onPause stops scanning and removes the fence.
 */
package org.renrotor.android.ui.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricPrompt
import android.location.Location
import android.location.LocationManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseAdapter
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri

import com.google.android.gms.awareness.Awareness
import com.google.android.gms.awareness.fence.AwarenessFence
import com.google.android.gms.awareness.fence.DetectedActivityFence
import com.google.android.gms.awareness.fence.FenceUpdateRequest
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.renrotor.android.BR
import org.renrotor.android.RenrotorApp
import org.renrotor.android.R
import org.renrotor.android.data.geofence.GeofenceCoordinates
import org.renrotor.android.data.geofence.GeofenceHelper
import org.renrotor.android.data.model.ApiAnalytics
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.model.bridge.AppLocation
import org.renrotor.android.data.model.bridge.Coords
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.data.model.bridge.PermissionPromptReverse
import org.renrotor.android.data.model.bridge.PermissionStatusReverse
import org.renrotor.android.data.model.bridge.SecaScaleStatusReverse
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.databinding.ActivityWebViewBinding
import org.renrotor.android.ui.base.BaseActivity
import org.renrotor.android.ui.bluetooth.BluetoothLeService
import org.renrotor.android.ui.dialog.AudioPermissionDialog
import org.renrotor.android.ui.dialog.BluetoothPermissionDialog
import org.renrotor.android.ui.dialog.CameraPermissionDialog
import org.renrotor.android.ui.dialog.LocationPermissionDialog
import org.renrotor.android.ui.dialog.LogOutDialog
import org.renrotor.android.ui.dialog.PhotosAndVideosPermissionDialog
import org.renrotor.android.ui.dialog.StoragePermissionDialog
import org.renrotor.android.ui.login.biometric.BiometricAuthErrorDialog
import org.renrotor.android.ui.login.biometric.BiometricEnableDialog
import org.renrotor.android.ui.login.biometric.BiometricManager
import org.renrotor.android.ui.login.biometric.BiometricPasswordResetDialog
import org.renrotor.android.ui.login.biometric.IBiometricCallback
import org.renrotor.android.ui.medshelf.NotificationEnableDialog
import org.renrotor.android.util.BiometricUtils
import org.renrotor.android.util.FenceBroadcastReceiver
import org.renrotor.android.util.HOME_PAGE_LEVEL
import org.renrotor.android.util.LOCATION_DISABLED
import org.renrotor.android.util.LOCATION_FOUND
import org.renrotor.android.util.LOCATION_PERMISSIONS_REQUIRED
import org.renrotor.android.util.LOCATION_SETTINGS_REQUIRED
import org.renrotor.android.util.REQUEST_AUDIO_PERMISSIONS
import org.renrotor.android.util.REQUEST_CAMERA_PERMISSIONS
import org.renrotor.android.util.REQUEST_LOCATION_PERMISSIONS
import org.renrotor.android.util.REQUEST_LOCATION_SETTINGS
import org.renrotor.android.util.REQUEST_NOTIFICATION_PERMISSIONS
import org.renrotor.android.util.REQUEST_STORAGE_PERMISSIONS
import org.renrotor.android.util.REVERSE_BRIDGE_ANDROID_VERSION
import org.renrotor.android.util.REVERSE_BRIDGE_APP_BACKGROUND_STATUS
import org.renrotor.android.util.REVERSE_BRIDGE_DRIVING_STATUS
import org.renrotor.android.util.REVERSE_BRIDGE_KEYPAD_OPEN
import org.renrotor.android.util.REVERSE_BRIDGE_LOCATION
import org.renrotor.android.util.REVERSE_BRIDGE_LOGOUT_ID
import org.renrotor.android.util.REVERSE_BRIDGE_NATIVE_LANGUAGE
import org.renrotor.android.util.REVERSE_BRIDGE_NOTIFICATION
import org.renrotor.android.util.REVERSE_BRIDGE_PERMISSION_PRIMING
import org.renrotor.android.util.REVERSE_BRIDGE_PERMISSION_STATUS
import org.renrotor.android.util.REVERSE_BRIDGE_REGISTER_DEVICE_ID
import org.renrotor.android.util.REVERSE_BRIDGE_SECA_SCALE_WEIGHT_STATUS

/**
 * Implements ActivityWebViewNavigator so the view model can call back into this activity once
 * onCreate has called setNavigator. Implements IBiometricCallback because the biometric builder
 * and dialogs are given this activity and report their outcomes to it.
 */
class WebViewActivity : BaseActivity<ActivityWebViewBinding, ActivityWebViewModel>(),
    ActivityWebViewNavigator, IBiometricCallback {

    /**
     * Koin-provided view model. getViewModel returns this same instance for the base class.
     */
    internal val mActivityWebViewModel: ActivityWebViewModel by viewModel()
    private val preferencesHelper: PreferencesHelper by inject()

    /**
     * Shared Gson for device info and location payloads. Several permission replies build their
     * own Gson instead.
     */
    private val mGson = Gson()
    /**
     * Primary page view, taken from data binding. The not-null assertion throws if the view is
     * read before the binding exists.
     */
    private val mWebView: WebView by lazy {
        viewDataBinding!!.webViewPrimary
    }

    /**
     * Second view, used only by doWebViewPrint. It loads the page to print so the primary page
     * does not navigate away.
     */
    private val secondaryWebView: WebView by lazy {
        viewDataBinding!!.webViewSecondary
    }

    /**
     * Route the activity opened with. onCreate fills it from the webLoadUrl extra, or login when
     * that is absent, and setWebUrl replaces it later. onResume and refreshLocation match
     * substrings in it, so they rely on onCreate having run first.
     */
    private lateinit var webUrl: String
    /**
     * Turns true on the first load to 100 percent. Location cards are refreshed only after that
     * point.
     */
    var isWebViewLoaded = false
    /**
     * Holds show until the first full load and hide after it. onPageStarted hides the view only
     * while the value is show, so later navigations keep the page visible.
     */
    private var showOrHideWebViewInitialUse = "show"

    /**
     * The application cast to its own class, for isAppInBackground and currentActivity. The cast
     * throws ClassCastException if the application is of another class.
     */
    internal val mAppContext: RenrotorApp by lazy { applicationContext as RenrotorApp }

    /**
     * Set true when a page title contains Log Out in any case, or by logout. It is read through
     * isFromLogout.
     */
    var fromLogout = false

    /**
     * Latest full URL reported through setFullUrl. While it is null, containsIgnoreCase in
     * onResume finds no match, so the biometric check is skipped.
     */
    private var pageFullUrl: String? = null

    private val mFusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(mAppContext)
    }

    /**
     * Most recent coordinates, from either a last-known fix or a location update.
     * refreshLocationCard sends nothing while this is null.
     */
    private var mCoordinates: Coords? = null
    /**
     * Assigned by initLocationCallback in onCreate. Both startLocationUpdates and
     * stopLocationUpdates read it, so neither may run earlier.
     */
    private lateinit var mLocationCallback: LocationCallback

    /**
     * Lazily fetched input method manager, used only by the keyboard height check.
     */
    private val imm: InputMethodManager by lazy {
        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Returns true only on API 31 and above, and only when the app may not schedule exact alarms.
     * Below API 31 it is always false. onResume hides the alarm reminder card on the
     * medshelf-reminder route when this is false.
     */
    override fun alarmReminder(): Boolean {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            !alarmManager.canScheduleExactAlarms()
        } else {
            false
        }
    }

    private val mGeofenceHelper: GeofenceHelper by inject()

    /**
     * Chrome client with three jobs: it answers the page's media permission requests, drives the
     * file chooser, and watches load progress to run first-load setup once.
     */
    private var mWebChromeAngularClient: WebChromeClient = object : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest) {
            Log.e("onPermissionRequest", "grantPermissions")
            runOnUiThread {
                // Only the portal's own pages get the camera and microphone.
                if (request.origin.host == "app.portal.example") request.grant(request.resources) else request.deny()
            }
        }

        // Replaces the default poster shown before a video plays with a blank 10 by 10 bitmap. A
        // newly created ARGB_8888 bitmap starts fully transparent.
        override fun getDefaultVideoPoster(): Bitmap {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }

        // Keeps the accept types and the callback in fields. If permissions are missing,
        // requestPermission starts an asynchronous request, and the FILE_PERM branch of
        // onRequestPermissionsResult answers the callback later. Returning true tells the WebView
        // that this client will answer the callback itself.
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            mAcceptTypes = listOf(*fileChooserParams.acceptTypes)
            mFilePathCallback = filePathCallback
            if (!canUploadFile()) {
                requestPermission()
            }
            // Checked a second time because requestPermission sets both upload flags when every
            // needed permission is already held. That lets this check pass and opens the chooser
            // at once, without waiting for a permission answer.
            if (canUploadFile()) {
                uploadFile(filePathCallback)
            }
            return true
        }

        // Progress 100 can be reported more than once per page. The isWebViewLoaded guard keeps
        // webViewLoaded to a single run, while visibility is restored on every full load.
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                showOrHideWebViewInitialUse = "hide"
                view.visibility = View.VISIBLE
                if (!isWebViewLoaded) {
                    webViewLoaded()
                }
            }
        }

        // Runs once per activity, after the first page reaches 100 percent. The reverse bridge
        // calls made here need a loaded page, so permission status, any notification in the launch
        // intent and the device info are sent here rather than in onCreate.
        fun webViewLoaded() {
            isWebViewLoaded = true
            window.setBackgroundDrawableResource(R.color.colorRenrotorGreen)
            checkPermissionStatus()
            sendNotificationToWeb(intent)
            sendDeviceInfo()
        }

        // Tests the permissions that match the current upload flags. With both flags false, as on
        // first use, the second branch applies, and since allowFileUpload is false the result is
        // false, so requestPermission always runs the first time. With both flags true, it needs
        // image read access and the camera; on API 34 and above, user-selected media may stand in
        // for full image access. With only the media flag, it needs image or storage read access.
        // With only the file flag, it needs the camera.
        private fun canUploadFile(): Boolean {
            var canUpload = false
            if (allowFileUpload && allowMediaUpload) {
                canUpload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    (hasPermission(Manifest.permission.READ_MEDIA_IMAGES) || hasPermission(
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )) && hasPermission(Manifest.permission.CAMERA)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    hasPermission(Manifest.permission.READ_MEDIA_IMAGES) && hasPermission(Manifest.permission.CAMERA)
                } else {
                    hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)
                }
            } else if (!allowMediaUpload) {
                if (allowFileUpload) {
                    canUpload = hasPermission(Manifest.permission.CAMERA)
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                canUpload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    hasPermission(Manifest.permission.READ_MEDIA_IMAGES)
                } else {
                    hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            } else if (hasPermission(Manifest.permission.READ_MEDIA_IMAGES) && hasPermission(
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            ) {
                canUpload = true
            }
            // A pass sets both flags, so every later check takes the first branch and tests the
            // full set of permissions.
            if (canUpload) {
                allowFileUpload = true
                allowMediaUpload = true
            }
            return canUpload
        }

        // Requests only what is missing, filtered again through permissionNeeded, under FILE_PERM.
        // It sets the flag for the part being requested before the answer arrives. When nothing is
        // missing it sets both flags, so canUploadFile can pass. Example on API 33 with images
        // granted but no camera: the CAMERA branch requests CAMERA alone and sets allowFileUpload.
        private fun requestPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // This branch applies only when all three permissions are missing. Any partial
                // grant falls through to the narrower branches below.
                if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES) && !hasPermission(
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    ) && !hasPermission(Manifest.permission.CAMERA)
                ) {
                    requestPermissions(
                        permissionNeeded(
                            arrayOf(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                                Manifest.permission.CAMERA
                            )
                        ), FILE_PERM
                    )
                } else if (!hasPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                    requestPermissions(
                        permissionNeeded(arrayOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)),
                        FILE_PERM
                    )
                    allowMediaUpload = true
                } else if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES) && !hasPermission(
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                ) {
                    requestPermissions(
                        permissionNeeded(arrayOf(Manifest.permission.READ_MEDIA_IMAGES)),
                        FILE_PERM
                    )
                    allowMediaUpload = true
                } else if (!hasPermission(Manifest.permission.CAMERA)) {
                    requestPermissions(permissionNeeded(arrayOf(Manifest.permission.CAMERA)), FILE_PERM)
                    allowFileUpload = true
                } else {
                    allowFileUpload = true
                    allowMediaUpload = true
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES) && !hasPermission(Manifest.permission.CAMERA)) {
                    requestPermissions(
                        permissionNeeded(
                            arrayOf(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.CAMERA
                            )
                        ), FILE_PERM
                    )
                } else if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                    requestPermissions(
                        permissionNeeded(arrayOf(Manifest.permission.READ_MEDIA_IMAGES)),
                        FILE_PERM
                    )
                    allowMediaUpload = true
                } else if (!hasPermission(Manifest.permission.CAMERA)) {
                    requestPermissions(permissionNeeded(arrayOf(Manifest.permission.CAMERA)), FILE_PERM)
                    allowFileUpload = true
                } else {
                    allowFileUpload = true
                    allowMediaUpload = true
                }
            } else if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.CAMERA)) {
                requestPermissions(
                    permissionNeeded(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                    ), FILE_PERM
                )
            } else if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(
                    permissionNeeded(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)),
                    FILE_PERM
                )
                allowMediaUpload = true
            } else if (!hasPermission(Manifest.permission.CAMERA)) {
                requestPermissions(permissionNeeded(arrayOf(Manifest.permission.CAMERA)), FILE_PERM)
                allowFileUpload = true
            } else {
                allowFileUpload = true
                allowMediaUpload = true
            }
        }
    }

    /**
     * Client that hides the view during the first load and decides which links leave the WebView.
     */
    private var mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (showOrHideWebViewInitialUse == "show") {
                view.visibility = View.INVISIBLE
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        // Both overloads go through urlActions, so the String form used by older WebViews and the
        // request form behave the same.
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return urlActions(url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return urlActions(request.url.toString())
        }

        // Returns true when the app handled the link and the WebView must not load it. The scheme
        // is the text before the first colon. mailto and sms open a send-to intent, and tel opens
        // the dialer; each shows an alert when no app resolves the intent. http and https fall
        // through to the host check below. Any other scheme returns false, so the WebView loads
        // it.
        private fun urlActions(url: String): Boolean {
            when (url.substring(0, url.indexOf(':'))) {
                "mailto" -> {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    if (intent.resolveActivity(mAppContext.packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Log.e(TAG, "no dial app: ")
                        AlertDialog.Builder(
                            this@WebViewActivity,
                            android.R.style.Theme_Material_Light_Dialog_Alert
                        )
                            .setMessage(R.string.no_mail_app_installed)
                            .setPositiveButton(R.string.ok, null).setCancelable(true)
                            .show()
                    }
                    return true
                }

                "sms" -> {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    if (intent.resolveActivity(mAppContext.packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Log.e(TAG, "no messaging app: ")
                        AlertDialog.Builder(
                            this@WebViewActivity,
                            android.R.style.Theme_Material_Light_Dialog_Alert
                        )
                            .setMessage(R.string.no_messaging_app_installed)
                            .setPositiveButton(R.string.ok, null).setCancelable(true)
                            .show()
                    }
                    return true
                }

                "tel" -> {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    if (intent.resolveActivity(mAppContext.packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Log.e(TAG, "no dial app: ")
                        AlertDialog.Builder(
                            this@WebViewActivity,
                            android.R.style.Theme_Material_Light_Dialog_Alert
                        )
                            .setMessage(R.string.no_dial_app_installed)
                            .setPositiveButton(R.string.ok, null).setCancelable(true)
                            .show()
                    }
                    return true
                }

                "http", "https" -> {
                }

                else -> return false
            }
            // Links outside the web app and social media links open in an external app
            if (!StringUtils.contains(url, "app.portal.example") && !StringUtils.contains(
                    url,
                    "10.0.2.2:4200"
                ) || StringUtils.contains(url, "facebook") || StringUtils.contains(
                    url,
                    "youtu"
                ) || StringUtils.contains(url, "twitter") || StringUtils.contains(url, "linkedin")
            ) {
                // Example: a portal page link returns false and loads in place. A portal URL
                // containing youtu, or any URL on another host, goes to ACTION_VIEW, because &&
                // binds before || and the social words override the host match. A missing viewer
                // is only logged, and the link still counts as handled.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "urlActions: ", e)
                }
                return true
            }
            return false
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
        }
    }

    /**
     * Registers geofences through GeofenceHelper for a fixed list of two locations, each keyed by
     * its locationId.
     */
    private fun hospitalCoordinates() {
        val geofenceList = listOf(
            GeofenceCoordinates(
                locationId = "101",
                latitude = 39.7786551,
                longitude = -75.55632729999999
            ),
            GeofenceCoordinates(
                locationId = "220",
                latitude = 28.3767808,
                longitude = -81.2730895
            )
        )
        mGeofenceHelper.startGeofenceApi(geofenceList)
    }

    /**
     * Limits geofence registration to once per MIN_DAYS_BETWEEN_NOTIFICATIONS days, using a
     * timestamp in notification_prefs. With no stored timestamp the default 0 makes the elapsed
     * day count very large, so the first call always registers. It also marks the dismiss
     * preference canDisplay and stores the current time.
     */
    private fun showGeofence() {
        val notificationPrefs =
            mAppContext.getSharedPreferences("notification_prefs", MODE_PRIVATE)
        val lastNotificationTimestamp = notificationPrefs.getLong(KEY_LAST_NOTIFICATION, 0)
        val currentTimestamp = System.currentTimeMillis()

        // Long division truncates: 89.9 days of milliseconds divided by 86,400,000 gives 89, which
        // fails the 90-day test, while 91 days gives 91 and passes.
        val daysSinceLastNotification =
            (currentTimestamp - lastNotificationTimestamp) / (1000 * 60 * 60 * 24)
        if (daysSinceLastNotification >= MIN_DAYS_BETWEEN_NOTIFICATIONS) {
            hospitalCoordinates()
            preferencesHelper.saveGeoFenceDismissButton("canDisplay")
            updateLastNotificationTimestamp(currentTimestamp)
        }
    }

    /**
     * apply writes the timestamp asynchronously. A read in this process right after it already
     * sees the new value.
     */
    private fun updateLastNotificationTimestamp(timestamp: Long) {
        val notificationPrefs =
            mAppContext.getSharedPreferences("notification_prefs", MODE_PRIVATE)
        val editor = notificationPrefs.edit()
        editor.putLong(KEY_LAST_NOTIFICATION, timestamp)
        editor.apply()
    }

    /**
     * Returns whether background location is granted. When it is, the call also runs the throttled
     * geofence setup.
     */
    override fun backgroundLocation(): Boolean {
        if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showGeofence()
            return true
        }
        return false
    }

    /**
     * Opens this app's system details page. The result comes back under
     * REQUEST_LOCATION_PERMISSIONS, and onActivityResult then checks background location first and
     * foreground location second.
     */
    override fun launchLocationSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivityForResult(intent, REQUEST_LOCATION_PERMISSIONS)
    }

    /**
     * Edge flags for the keyboard. keypadOpen stops the open message from repeating, and
     * keypadClosed allows one closed message only after an open was reported.
     */
    private var keypadOpen = false
    private var keypadClosed = false

    /**
     * Every touch or key press posts its own delayed check, so bursts of input queue several
     * checks. The edge flags keep the page from getting repeated messages.
     */
    override fun onUserInteraction() {
        // Look for the keypad
        isKeyboardOpen()
    }

    /**
     * Two seconds after an interaction, reads the input method window height by reflection on
     * InputMethodManager's getInputMethodWindowVisibleHeight. Example: while typing, the height
     * stays above 0 and keypadOpen stays true, so nothing repeats. Once the height drops to 0 or
     * below, closed is sent once and both flags reset.
     */
    private fun isKeyboardOpen() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val method: Method =
                InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight")
            val height = method.invoke(imm) as Int
            if (height > 0 && !keypadOpen) {
                reverseBridgeAction(REVERSE_BRIDGE_KEYPAD_OPEN, "Keypad is open")
                keypadOpen = true
                keypadClosed = true
            } else if (height <= 0 && keypadClosed) {
                keypadOpen = false
                keypadClosed = false
                reverseBridgeAction(REVERSE_BRIDGE_KEYPAD_OPEN, "Keypad is closed")
            }
        }, 2000)
    }

    /**
     * Loads the URL into the secondary view. PrintWebViewClient is given the selected tab, this
     * activity and the URL, so it can start printing once the load is done. The work is posted to
     * the primary view's queue so it runs on the UI thread, which owns the WebViews. A null URL
     * throws at the not-null assertion after the Crashlytics key has been set.
     */
    override fun doWebViewPrint(mychartURL: String?, selectedTab: String) {
        mWebView.post {
            secondaryWebView.settings.apply {
                this.javaScriptEnabled = true
                this.loadsImagesAutomatically = true
                this.domStorageEnabled = true
                this.cacheMode = WebSettings.LOAD_DEFAULT
                this.allowFileAccess = true
            }
            // Stays true from here until createWebPrintJob starts the system print job;
            // printJobComplete reports it.
            printJobCompleted = true

            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey("do_webView_print_key", mychartURL)

            secondaryWebView.webViewClient = PrintWebViewClient(firebaseCrashlytics, this, selectedTab, mychartURL!!)
            secondaryWebView.loadUrl(mychartURL)

            pWebView = secondaryWebView
        }
    }

    var pWebView: WebView? = null

    /**
     * Builds a print adapter from the loaded view and gives it to the system print service under
     * the app name followed by Document. The job finishes later in the system dialog, so
     * isCompleted, recorded right after print returns, reflects only the moment the job started.
     * The as? cast makes the whole block a no-op when no print service is returned. The success
     * entry logs the username and device info with the URL.
     */
    fun createWebPrintJob(view: WebView, mychartURL: String) {
        (getSystemService(Context.PRINT_SERVICE) as? PrintManager)?.let { printManager ->
            val jobName = "${getString(R.string.app_name)} Document"
            val adapter = view.createPrintDocumentAdapter(jobName)
            printJobCompleted = false
            val printJob = printManager.print(
                jobName,
                adapter,
                PrintAttributes.Builder().build()
            )

            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey("createWeb_printJob", printJob.isCompleted)

            val handleErrorAnalytics = HandleErrorAnalytics(
                level = "Android",
                message = mychartURL,
                trace = preferencesHelper.fetchUsername() + mGson.toJson(viewModel.deviceInfo),
                context = "print button",
                file = "createWebPrintJob",
                function = "printJob: success"
            )
            mActivityWebViewModel.loggingErrorAnalytics(handleErrorAnalytics)
        }
    }

    private var printJobCompleted: Boolean = false // flag to detect if printjob is completed

    override fun printJobComplete(): Boolean {
        return printJobCompleted
    }

    override fun goBack() {
        mWebView.goBack()
    }

    private fun canGoBack(): Boolean {
        return mWebView.canGoBack()
    }

    /**
     * Setup order matters here: the navigator is set first, the clients come before any load, and
     * the route is loaded last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered first, so view model calls made during the rest of setup reach this activity.
        mActivityWebViewModel.setNavigator(this)

        // Must run before onResume, which starts location updates with mLocationCallback.
        initLocationCallback()
        // Each launch starts with no saved form data, no back history and no remembered answers to
        // SSL errors.
        mWebView.clearFormData()
        mWebView.clearHistory()
        mWebView.clearSslPreferences()

        // All cookies are removed. Then cookies, third-party cookies included, are accepted for
        // the primary view, and app-type=Android is set for the portal origin.
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
        cookieManager.setAcceptThirdPartyCookies(mWebView, true)
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie("https://app.portal.example", "app-type=Android")

        // Puts audio into in-call mode. On API 31 and above it also makes the built-in speaker the
        // communication device. Older versions keep the default route.
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_IN_CALL
        val devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in devices) {
            if (device.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ) {
                mAudioManager.setCommunicationDevice(device)
            }
        }

        mWebView.settings.apply {
            // Fixed at 100 percent, so page text ignores the system font scale and the zoom
            // buttons stay hidden.
            textZoom = 100
            builtInZoomControls = false
            javaScriptEnabled = true

            // The whole user agent string is replaced by the name of the device language in that
            // language, for example español under a Spanish locale. That same value picks the
            // native language flag: 1 for español and 0 for anything else.
            val currentLanguage = Locale.getDefault().displayLanguage
            userAgentString = currentLanguage

            if (userAgentString == "español") {
                reverseBridgeAction(REVERSE_BRIDGE_NATIVE_LANGUAGE, "1")
            } else {
                reverseBridgeAction(REVERSE_BRIDGE_NATIVE_LANGUAGE, "0")
            }

            loadsImagesAutomatically = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // Zoom support for WebView
            setSupportZoom(true)
            setGeolocationEnabled(true)
            allowFileAccess = true
            // File URLs stay loadable through allowFileAccess, but they may not read other files
            // or other origins.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mediaPlaybackRequiresUserGesture = false
        }

        mWebView.isScrollbarFadingEnabled = true
        mWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        webUrl = intent.getStringExtra("webLoadUrl") ?: "login"
        mWebView.webViewClient = mWebViewClient
        mWebView.webChromeClient = mWebChromeAngularClient

        // Page scripts reach WebViewJavaScriptInterface as window.mobile. It is the path from the
        // page into the view model.
        mWebView.addJavascriptInterface(WebViewJavaScriptInterface(viewModel), "mobile")

        // Bound with BIND_AUTO_CREATE, so the service is created along with the binding.
        // mServiceConnection receives the binder asynchronously, and onDestroy unbinds it.
        val gattServiceIntent = Intent(this, BluetoothLeService::class.java)
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE)
        // Caches the Bluetooth manager and adapter. The Boolean it returns is not used here.
        initialize()

        // Initialize and register BroadcastReceiver.
        mFenceReceiver = FenceBroadcastReceiver()
        // Request code 0 with the fence action. registerFence filters on the same action string,
        // which is how the fence broadcast reaches mFenceReceiver.
        val intent = Intent(MY_FENCE_RECEIVER_ACTION)
        mFencePendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PendingIntent.getBroadcast(
                this, 0, intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT
            )
        } else {
            PendingIntent.getBroadcast(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        // The scale's updates are received from onResume to onStop; registering here as well
        // would deliver every reading twice.

        mDownloadManager = mAppContext.currentActivity!!
            .getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // Download path for links the WebView cannot show. It needs image access on API 33 and
        // above, or storage read access up to API 33, so on API 33 either permission is enough.
        // Without it, the request is made under DOWNLOAD_PERM, whose grant reloads downloadUrl so
        // this listener runs again.
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            // Kept for the permission answer, which loads it again once the permission is granted.
            downloadUrl = url
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU && hasPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ))
            ) {
                // DownloadManager.Request accepts only http and https URIs and throws
                // IllegalArgumentException for others, such as blob URLs. The catch below logs
                // that case to analytics.
                try {
                    val request = DownloadManager.Request(url.toUri())
                    // The name comes from Content-Disposition when that header is present;
                    // otherwise URLUtil guesses it from the URL and MIME type.
                    val fileName: String = if (StringUtils.isNotEmpty(contentDisposition)) {
                        mActivityWebViewModel.getFileName(contentDisposition)
                    } else {
                        URLUtil.guessFileName(url, null, mimeType)
                    }
                    request.setMimeType(mimeType)

                    // The page's cookies and user agent are copied, so the request is made with
                    // the same session as the page.
                    val cookies = CookieManager.getInstance().getCookie(url)
                    request.addRequestHeader("cookie", cookies)
                    request.addRequestHeader("User-Agent", userAgent)
                    request.setDescription(getString(R.string.downloading_file))
                    request.setTitle(fileName)

                    val fileExtension =
                        mActivityWebViewModel.getFileExtension(fileName)
                    // The listener's MIME type is replaced by the type looked up for the file's
                    // extension. An unknown extension makes it null.
                    downloadMimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtension)
                    request.setMimeType(downloadMimeType)

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                    request.setDestinationInExternalFilesDir(
                        this, Environment.DIRECTORY_DOWNLOADS, fileName
                    )

                    // The ID of the queued download is kept for DownloadCompleteReceiver, which
                    // gets this activity.
                    mDownloadedFileId = mDownloadManager!!.enqueue(request)

                    Toast.makeText(
                        mAppContext, "${getString(R.string.downloading_file)}: $fileName", Toast.LENGTH_LONG
                    ).show()
                    // A new receiver is registered for each download. On API 33 and above it is
                    // registered as not exported.
                    val onComplete = DownloadCompleteReceiver(this)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(
                            onComplete, IntentFilter(
                                DownloadManager.ACTION_DOWNLOAD_COMPLETE
                            ), RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        registerReceiver(
                            onComplete, IntentFilter(
                                DownloadManager.ACTION_DOWNLOAD_COMPLETE
                            )
                        )
                    }
                } catch (e: IllegalArgumentException) {
                    val handleErrorAnalytics = HandleErrorAnalytics(
                        "", "Android blob url", url,
                        preferencesHelper.fetchURL(), TAG, "onViewCreated()"

                    )
                    viewModel.loggingErrorAnalytics(handleErrorAnalytics)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(permissionNeeded(arrayOf(Manifest.permission.READ_MEDIA_IMAGES)), DOWNLOAD_PERM)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                requestPermissions(permissionNeeded(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)), DOWNLOAD_PERM)
            } else {
                requestPermissions(permissionNeeded(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)), DOWNLOAD_PERM)
            }
        }

        // Loaded last, after the clients, the interface and the listeners are attached, so the
        // first page load already goes through all of them.
        loadWebRoute(webUrl)
    }

    /**
     * Device list for the current scan. onPause and disconnectBluetooth clear it, so the next scan
     * can connect the same device again.
     */
    private var leDeviceListAdapter: LeDeviceListAdapter = LeDeviceListAdapter()

    /**
     * Holds the devices seen in a scan, with no repeats. BluetoothDevice equality is by address,
     * so a device reported many times is added once.
     */
    inner class LeDeviceListAdapter : BaseAdapter() {
        private val mLeDevices: ArrayList<BluetoothDevice> = ArrayList()

        // A new device whose advertised name contains the fixed marker text is connected through
        // the bound service right away. Devices with no name are kept but never connected. The
        // call assumes the service binding has already arrived.
        fun addDevice(device: BluetoothDevice) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device)
                if (device.name != null && device.name.contains("Chipsea")) {
                    Log.d("mLeDevices", device.name)
                    mBluetoothLeService!!.connect(device.address)
                }
            }
        }

        fun clear() {
            mLeDevices.clear()
        }

        override fun getCount(): Int {
            return mLeDevices.size
        }

        override fun getItem(i: Int): Any {
            return mLeDevices[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
            return view!!
        }
    }

    /**
     * Registers the fence receiver, then asks the awareness API for a FENCE_KEY fence that is true
     * while the device is in a vehicle. The fence's broadcasts go to mFencePendingIntent, which
     * was set in onCreate. A failed registration sends NO at once.
     */
    private fun createFence() {
        registerFence()

        val activityFence: AwarenessFence = DetectedActivityFence.during(
            DetectedActivityFence.IN_VEHICLE
        )

        val fenceClient = Awareness.getFenceClient(this)
        fenceClient.updateFences(
            FenceUpdateRequest.Builder()
                .addFence(
                    "FENCE_KEY", activityFence, mFencePendingIntent!!
                ).build()
        ).addOnSuccessListener {
            Log.i(
                TAG, "Fence was successfully registered."
            )
            val handler = Handler(Looper.getMainLooper())
            // After 10 seconds the fence is removed. Unless a removal has already reported
            // success, the receiver is unregistered. NO is then sent whatever happened. The catch
            // covers unregistering a receiver that is no longer registered, which throws
            // IllegalArgumentException.
            handler.postDelayed({
                removeFence()
                if (!mRemoveFence) {
                    try {
                        unRegisterFence()
                    } catch (_: Exception) {

                    }
                }
                sendNoActivityDrivingResult()
                Log.i(TAG, "Fence Removed")

            }, 10000)
        }.addOnFailureListener { e: Exception ->
            sendNoActivityDrivingResult()

            Log.e(
                TAG, "Fence could not be registered: $e"
            )
        }
    }

    /**
     * Removes FENCE_KEY asynchronously. Only on success does mRemoveFence become true, which tells
     * onStop and the timer that the receiver is already handled.
     */
    private fun removeFence() {
        val fenceClient = Awareness.getFenceClient(this)

        fenceClient.updateFences(
            FenceUpdateRequest.Builder().removeFence("FENCE_KEY").build()
        ).addOnSuccessListener {
            mRemoveFence = true
            Log.i(TAG, "Fence was successfully unregistered.")
        }.addOnFailureListener { e: Exception ->
            Log.e(TAG, "Fence could not be unregistered: $e")
        }
    }

    /**
     * Sends true only on API 33 and above. Older versions send nothing, so the page keeps its
     * default.
     */
    override fun androidDeviceVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            reverseBridgeAction(REVERSE_BRIDGE_ANDROID_VERSION, "true")
        }
    }

    /**
     * Registers the receiver for the fence action, not exported on API 33 and above, and resets
     * mRemoveFence so later cleanup unregisters it.
     */
    private fun registerFence() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                mFenceReceiver, IntentFilter(MY_FENCE_RECEIVER_ACTION), RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(
                mFenceReceiver, IntentFilter(MY_FENCE_RECEIVER_ACTION)
            )
        }
        mRemoveFence = false
    }

    /**
     * Called on every return to the front. It rechecks biometrics, reports the foreground state,
     * checks location settings, registers the GATT receiver and restarts location updates.
     */
    override fun onResume() {
        super.onResume()
        // Check and handle biometric login support
        if (!BiometricUtils.isFingerprintAvailable(this)) {
            setShowBiometric(false)
        }

        // On a login page in the foreground, an app update check runs only when biometric login is
        // fully set up. checkBiometricStatus needs hardware, an enrolled fingerprint, the enabled
        // flag and a stored password.
        if (!mAppContext.isAppInBackground && StringUtils.containsIgnoreCase(
                pageFullUrl, "login"
            )
        ) {
            if (checkBiometricStatus()) {
                mActivityWebViewModel.fetchAppUpdate()
            }
        }
        if (!mAppContext.isAppInBackground) {
            reverseBridgeAction(REVERSE_BRIDGE_APP_BACKGROUND_STATUS, "Moving to Foreground")
        }
        // Rebuilds mLocationRequest synchronously, before startLocationUpdates below reads it. The
        // settings check only updates locationStatus when it completes.
        locationSettingsDevice()

        // Paired with the unregister in onStop. On API 33 and above the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                mGattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter())
        }
        this.startLocationUpdates()

        // Example: on API 31 and above with exact alarms allowed, alarmReminder is false, so the
        // alarm card is hidden. Below API 31 it is always hidden on this route.
        if (webUrl.contains("medshelf-reminder") && !alarmReminder()) {
            reverseBridgeHideDiv("alarmReminderCard")
        }
    }

    /**
     * Lists the four GATT actions handled by mGattUpdateReceiver. A broadcast is received only if
     * its action equals one of them exactly.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_GATT_CONNECTED)
        intentFilter.addAction(ACTION_GATT_DISCONNECTED)
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED)
        intentFilter.addAction(ACTION_DATA_AVAILABLE)
        return intentFilter
    }

    /**
     * Reports YES to the page under the driving status action.
     */
    fun sendActivityDrivingResult() {
        reverseBridgeAction(REVERSE_BRIDGE_DRIVING_STATUS, "YES")
    }

    /**
     * Reports NO under the driving status action. It is sent after the fence timer, on a failed
     * registration, and when activity recognition is denied.
     */
    fun sendNoActivityDrivingResult() {
        reverseBridgeAction(REVERSE_BRIDGE_DRIVING_STATUS, "NO")
    }

    /**
     * Removes the fence, stops any scan and clears found devices, so nothing keeps running while
     * the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        removeFence()
        scanLeDevice(false)
        leDeviceListAdapter.clear()
    }

    fun unRegisterFence() {
        unregisterReceiver(mFenceReceiver)
        Log.d("unRegisterFence", "unRegisterFence")
    }

    /**
     * Undoes what onResume and createFence set up. The empty catches absorb the
     * IllegalArgumentException thrown when a receiver is not registered, for example after the
     * fence timer already unregistered it.
     */
    override fun onStop() {
        super.onStop()

        if (!mRemoveFence) {
            try {
                unRegisterFence()

            } catch (_: Exception) {
            }
        }

        stopLocationUpdates()
        try {
            unregisterReceiver(mGattUpdateReceiver)
        } catch (_: Exception) {
        }

        reverseBridgeAction(REVERSE_BRIDGE_APP_BACKGROUND_STATUS, "Moving to Background")
    }

    /**
     * Unbinds before calling super, ending the binding made in onCreate.
     */
    override fun onDestroy() {
        unbindService(mServiceConnection)
        super.onDestroy()
    }

    /**
     * Makes the given code, for example es, the default locale and the resource locale, and saves
     * it. Strings loaded after this use the new locale; the configuration context it creates is
     * not used.
     */
    override fun languagePreference(language: String) {
        val config: Configuration = resources.configuration
        val locale = Locale(language)
        Locale.setDefault(locale)
        config.setLocale(locale)

        preferencesHelper.saveLanguageId(language)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationContext(config)
        }

        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Stops updates delivered to mLocationCallback. It is also called from the callback itself
     * after the first result.
     */
    private fun stopLocationUpdates() {
        this.mFusedLocationClient.removeLocationUpdates(this.mLocationCallback)
    }

    /**
     * The first when handles returns from system screens and settings, by request code. The code
     * after it handles the file chooser result and answers the stored upload callback.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_LOCATION_SETTINGS -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // Settings were turned on, so the permission check runs again; it leads to
                        // getDeviceLocation when permission is held.
                        checkLocationPermissions(false)
                    }

                    RESULT_CANCELED -> {
                        // Location prompt id 2 is reported as denied when the settings dialog is
                        // dismissed.
                        val locationData = Gson().toJson(PermissionPromptReverse(2, "denied"))
                        reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
                        Log.e("location", "RequestCancelled")
                    }
                }
            }

            REQUEST_STORAGE_PERMISSIONS -> {
                // On API 33 either permission counts. A DownloadFile stored by downloadFile is
                // retried once storage access exists.
                val isApiLess33 =
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU
                val isApi33Plus =
                    checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU


                if (isApiLess33 || isApi33Plus) {
                    if (mDownloadFile != null) {
                        downloadFile(mDownloadFile!!)
                    }
                }
            }

            REQUEST_NOTIFICATION_PERMISSIONS -> {
                // Check if the user granted permission after returning from the settings page
                val checkPermission = NotificationManagerCompat.from(mAppContext).areNotificationsEnabled()

                if (checkPermission){
                    reverseBridgeHideDiv("notificationCard")
                }
            }

            REQUEST_CAMERA_PERMISSIONS -> {
                // Check if the user granted permission after returning from the settings page
                val checkPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

                if (checkPermission){
                    val cameraPermission = Gson().toJson(PermissionPromptReverse(4, "granted"))

                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, cameraPermission)
                }
            }

            REQUEST_AUDIO_PERMISSIONS -> {
                // Check if the user granted permission after returning from the settings page
                val checkPermission =   checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED


                if (checkPermission){
                    val audioPermission = Gson().toJson(PermissionPromptReverse(5, "granted"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, audioPermission)
                }
            }

            REQUEST_LOCATION_PERMISSIONS -> {
                // Returning from the app details page: background location hides the geofence card
                // and may register fences. Failing that, foreground location at least fetches the
                // device location.
                val checkPermission = checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED

                if (checkPermission){
                    reverseBridgeHideDiv("geoFenceCard")
                    showGeofence()
                } else {
                    val foreGroundLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    if (foreGroundLocation){
                        getDeviceLocation()
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
        // Only a successful chooser result under request code 1 builds URIs. A camera capture
        // usually returns no data, so the stored file: path from createImageIntent or
        // createVideoIntent is used. A single pick arrives as dataString, and several picks arrive
        // in clipData, since allowMultipleUpload is true.
        val uris: Array<Uri>? = if (resultCode == RESULT_OK && requestCode == RESULT_PARAMS_FILE_UPLOAD) {
            // Returns with nothing to answer when no upload callback is pending.
            if (uploadFilePath == null) return
            if (intent == null || intent.data == null) {
                if (uploadImageName != null) arrayOf(
                    uploadImageName!!.toUri()
                )
                else null
            } else {
                val dataString = intent.dataString
                if (dataString != null) {
                    arrayOf(dataString.toUri())
                } else {
                    if (allowMultipleUpload && intent.clipData != null) {
                        val numSelectedFiles = intent.clipData!!.itemCount
                        var i = 0
                        buildList {
                            while (i < numSelectedFiles) {
                                add(intent.clipData!!.getItemAt(i).uri)
                                ++i
                            }
                        }.toTypedArray()
                    } else {
                        null
                    }
                }
            }
        } else {
            if (REQUEST_STORAGE_PERMISSIONS == requestCode && ContextCompat.checkSelfPermission(
                    mAppContext, Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                    mAppContext, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU
            ) {
                // The pending download URL is loaded again, which fires the download listener now
                // that storage access exists.
                downloadUrl?.let { mWebView.loadUrl(it) }
            }
            null
        }
        // The callback is answered exactly once, with null for a cancel or other result, and then
        // cleared. The WebView lets the page open a new chooser only after the previous callback
        // has been answered.
        uploadFilePath?.onReceiveValue(uris)
        uploadFilePath = null
    }

    /**
     * Walks the scale's prerequisites in order. On API 31 and above: fine location, then
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT, then an enabled adapter, then the BLUETOOTH
     * permission. The final check is followed by granted (id 6) and a scan. Each missing step
     * starts its own request, and that request's handler continues the chain. Below API 31 only
     * the adapter state and BLUETOOTH are checked.
     */
    override fun checkBluetoothPermission() {
        val bluetoothManager: BluetoothManager = getSystemService(BluetoothManager::class.java)!!
        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val checkLocationPermission =
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)

            if (checkLocationPermission == PackageManager.PERMISSION_GRANTED) {
                val checkBluetoothScanPermission =
                    checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)

                val checkBluetoothConnectPermission =
                    checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)

                if (checkBluetoothScanPermission != PackageManager.PERMISSION_GRANTED || checkBluetoothConnectPermission != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the app's dialog is shown and denied is reported at
                    // once. Otherwise the system prompt runs, and requestMultiplePermissions
                    // handles its answer.
                    if (shouldShowRequestPermissionRationale(
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                    ) {

                        val dialogFragment = BluetoothPermissionDialog()
                        val fragmentManager = supportFragmentManager

                        dialogFragment.show(fragmentManager, dialogFragment.tag)

                        secaPermissionDenied()
                    } else {
                        requestMultiplePermissions.launch(
                            arrayOf(
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                        )
                    }
                } else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                    // Bluetooth is not on
                    val enableBlueTooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    registerForResult.launch(enableBlueTooth)
                } else {
                    val checkBluetoothPermission =
                        checkSelfPermission(Manifest.permission.BLUETOOTH)

                    if (checkBluetoothPermission == PackageManager.PERMISSION_GRANTED) {
                        secaPermissionGranted()
                        scanLeDevice(true)
                    }
                }
            } else {
                // Without fine location, the request or the location dialog is shown and denied
                // (id 6) is sent right away, before any answer. A later grant arrives under
                // REQUEST_LOCATION_PERMISSIONS, which only fetches the location.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSIONS
                    )
                } else {
                    val dialogFragment = LocationPermissionDialog()
                    val fragmentManager = supportFragmentManager

                    dialogFragment.show(fragmentManager, dialogFragment.tag)
                }
                secaPermissionDenied()
            }
        } else {
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                // Bluetooth is not on
                val enableBlueTooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                registerForResult.launch(enableBlueTooth)
            } else {
                val checkBluetoothPermission =
                    checkSelfPermission(Manifest.permission.BLUETOOTH)

                if (checkBluetoothPermission == PackageManager.PERMISSION_GRANTED) {
                    secaPermissionGranted()
                    scanLeDevice(true)
                }
            }
        }
    }

    /**
     * Id 6 is the scale's permission entry. Both helpers send it through the permission priming
     * action.
     */
    private fun secaPermissionDenied() {
        val locationData = Gson().toJson(PermissionPromptReverse(6, "denied"))
        reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
    }

    private fun secaPermissionGranted() {
        val locationData = Gson().toJson(PermissionPromptReverse(6, "granted"))
        reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
    }

    override fun disconnectBluetooth() {
        scanLeDevice(false)
        mBluetoothLeService!!.disconnect()
        leDeviceListAdapter.clear()
    }

    /**
     * Starting posts a stop after 20 seconds on mHandler and begins a low-latency scan with no
     * filters, so every advertising device reaches leScanCallback. Stopping is immediate. Each
     * start posts its own timer, so two starts within 20 seconds leave two pending stops. A null
     * adapter or scanner turns both calls into no-ops.
     */
    private fun scanLeDevice(enable: Boolean) {
        val bluetoothManager: BluetoothManager = getSystemService(BluetoothManager::class.java)!!

        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
        val bluetoothLeScanner: BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

        val mScanSettings = ScanSettings.Builder().setScanMode(
            ScanSettings.SCAN_MODE_LOW_LATENCY
        ).build()

        if (enable) {
            if (mHandler != null) {
                mHandler!!.postDelayed({
                    mScanning = false
                    bluetoothLeScanner?.stopScan(leScanCallback)
                    invalidateOptionsMenu()
                }, 20000L)
            }

            mScanning = true
            bluetoothLeScanner?.startScan(null, mScanSettings, leScanCallback)
        } else {
            mScanning = false
            bluetoothLeScanner?.stopScan(leScanCallback)
        }
    }

    /**
     * Result of the enable-Bluetooth request. OK scans and reports granted, and a cancel reports
     * denied. There is no request code because the launcher identifies the request.
     */
    private val registerForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // There are no request codes
                secaPermissionGranted()
                scanLeDevice(true)
            } else if (result.resultCode == RESULT_CANCELED) {
                secaPermissionDenied()
            }
        }

    /**
     * Reads the current permission state instead of the result map. If both Bluetooth permissions
     * are held, it either asks to enable the adapter or scans. A device with no adapter gets no
     * reply at all.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val bluetoothManager: BluetoothManager =
                    getSystemService(BluetoothManager::class.java)!!
                val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                    // Bluetooth is not on
                    val enableBlueTooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    registerForResult.launch(enableBlueTooth)
                } else if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                    secaPermissionGranted()
                    scanLeDevice(true)
                }
            } else {
                secaPermissionDenied()
            }
        }

    /* Device scan callback. */
    private val leScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(
            callbackType: Int,
            result: ScanResult,
        ) {
            super.onScanResult(callbackType, result)
            leDeviceListAdapter.addDevice(result.device)
            leDeviceListAdapter.notifyDataSetChanged()

        }
    }

    /**
     * Caches the system Bluetooth manager once and refreshes the adapter. Returns false when
     * either one is missing.
     */
    private fun initialize(): Boolean {
        if (mBluetoothManager == null) {
            mBluetoothManager =
                getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            if (mBluetoothManager == null) {
                return false
            }
        }

        mBluetoothAdapter = mBluetoothManager!!.adapter
        return mBluetoothAdapter != null
    }

    // Code to manage Service lifecycle.
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            componentName: ComponentName,
            service: IBinder,
        ) {
            mBluetoothLeService = (service as BluetoothLeService.LocalBinder).service
            if (!mBluetoothLeService!!.initialize()) {
                finish()
            }
            mBluetoothLeService!!.connect(mDeviceAddress)
        }

        // Closes and drops the service reference, then stops any scan so leScanCallback cannot use
        // a service that is gone.
        override fun onServiceDisconnected(componentName: ComponentName) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService!!.close()
                mBluetoothLeService!!.disconnect()
            }
            mBluetoothLeService = null

            val bluetoothManager: BluetoothManager =
                getSystemService(BluetoothManager::class.java)!!

            val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
            val bluetoothLeScanner: BluetoothLeScanner? =
                bluetoothAdapter?.bluetoothLeScanner
            bluetoothLeScanner?.stopScan(leScanCallback)

        }
    }

    /**
     * Entry point for driving detection. With activity recognition approved, the fence is created
     * at once. Otherwise the permission is requested, and the
     * PERMISSION_REQUEST_ACTIVITY_RECOGNITION result creates the fence or sends NO.
     */
    override fun onClickEnableOrDisableActivityRecognition() {
        if (activityRecognitionPermissionApproved()) {
            createFence()
        } else {
            onClickApprovePermissionRequest()
        }
    }

    private val runningQOrLater =
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q

    /**
     * Below API 29 there is no runtime permission to check, so approval is assumed.
     */
    private fun activityRecognitionPermissionApproved(): Boolean {
        return !runningQOrLater || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
            this, Manifest.permission.ACTIVITY_RECOGNITION
        )
    }

    /**
     * True once removeFence succeeds, false again after registerFence. It decides whether onStop
     * and the fence timer still need to unregister the receiver.
     */
    private var mRemoveFence: Boolean = false

    /**
     * Outcome flags for file and media uploads. The two allow flags gate canUploadFile and
     * uploadFile; the others record denials and shown dialogs during FILE_PERM handling.
     */
    private var newStorage = false
    private var newReadImagesPermission = false
    private var allowFileUpload = false
    private var allowMediaUpload = false
    private var readImagesDialog = false
    private var storageDialog = false
    var downloadMimeType: String? = "*/*"

    private fun hasPermission(permissionString: String): Boolean {
        return ContextCompat.checkSelfPermission(
            mAppContext, permissionString
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Filters a wish list down to the permissions not yet granted. Example: with CAMERA held, the
     * list READ_MEDIA_IMAGES, CAMERA becomes just READ_MEDIA_IMAGES. It returns an empty array
     * when everything is held.
     */
    private fun permissionNeeded(wantedPermissions: Array<String>): Array<String> {
        return with(ArrayList<String>()) {
            wantedPermissions.forEach {
                if (!hasPermission(it)) {
                    add(it)
                }
            }
            toTypedArray()
        }
    }

    /**
     * Requests activity recognition under its own code. The answer returns before the second when
     * in onRequestPermissionsResult.
     */
    fun onClickApprovePermissionRequest() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.ACTIVITY_RECOGNITION
            ), PERMISSION_REQUEST_ACTIVITY_RECOGNITION
        )
    }

    /**
     * The first when turns each prompt's answer into a priming reply for the page: 1
     * notifications, 2 location, 3 storage, 4 camera, 5 audio. The second when handles the
     * download and file-chooser requests. Activity recognition returns early, so only codes that
     * are not DOWNLOAD_PERM or FILE_PERM reach super.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_STORAGE_PERMISSIONS -> {
                // Example on API 34, when the user allows only selected photos: the results are
                // DENIED, GRANTED. The first test fails, but with two entries the second test sees
                // one grant and reports granted. A single denied result reports denied.
                val readImagesPermission = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                val mediaImagesPermission =
                    grantResults.size >= 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)

                if (readImagesPermission || mediaImagesPermission) {
                    val locationData = Gson().toJson(PermissionPromptReverse(3, "granted"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
                } else {
                    val mediaData = Gson().toJson(PermissionPromptReverse(3, "denied"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, mediaData)
                }
            }

            REQUEST_NOTIFICATION_PERMISSIONS -> {
                // check permission approval
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val locationData =
                        Gson().toJson(PermissionPromptReverse(1, "granted"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
                } else {
                    val locationData =
                        Gson().toJson(PermissionPromptReverse(1, "denied"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
                }
            }

            REQUEST_CAMERA_PERMISSIONS -> {
                // check permission approval
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val cameraPermission =
                        Gson().toJson(PermissionPromptReverse(4, "granted"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, cameraPermission)
                } else {
                    val cameraPermission =
                        Gson().toJson(PermissionPromptReverse(4, "denied"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, cameraPermission)
                }
            }

            REQUEST_AUDIO_PERMISSIONS -> {
                // check permission approval
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    val audioPermission =
                        Gson().toJson(PermissionPromptReverse(5, "granted"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, audioPermission)
                } else {
                    val audioPermission =
                        Gson().toJson(PermissionPromptReverse(5, "denied"))
                    reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, audioPermission)
                }
            }


            // A grant fetches the location at once and marks it found. A denial marks permissions
            // required; both cases answer prompt id 2.
            REQUEST_LOCATION_PERMISSIONS -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDeviceLocation()
                mActivityWebViewModel.locationStatus = LOCATION_FOUND

                val locationData = Gson().toJson(PermissionPromptReverse(2, "granted"))
                reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
            } else {
                mActivityWebViewModel.locationStatus = LOCATION_PERMISSIONS_REQUIRED

                val locationData = Gson().toJson(PermissionPromptReverse(2, "denied"))
                reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_PRIMING, locationData)
            }

            PERMISSION_REQUEST_ACTIVITY_RECOGNITION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The version test and approval check run again after the grant before the
                    // fence is created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (activityRecognitionPermissionApproved()) {
                            createFence()
                        }
                    }
                } else {
                    sendNoActivityDrivingResult()
                }
                return
            }

            else -> super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }

        when (requestCode) {
            DOWNLOAD_PERM -> {
                // Any result other than denied reloads downloadUrl, which restarts the download. A
                // denial with no rationale due shows the app's storage or photos dialog, depending
                // on the API level.
                if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    // download file
                    downloadUrl?.let { mWebView.loadUrl(it) }
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <=  Build.VERSION_CODES.TIRAMISU) {
                        val storagePermission = StoragePermissionDialog()
                        val fragmentManager = supportFragmentManager

                        storagePermission.show(fragmentManager, storagePermission.tag)

                    } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val photoVideoPermission = PhotosAndVideosPermissionDialog()
                        val fragmentManager = supportFragmentManager

                        photoVideoPermission.show(fragmentManager, photoVideoPermission.tag)
                    }
                }
            }

            FILE_PERM -> {
                // Walks each requested permission with its own result. Storage and image grants
                // set allowFileUpload, and a camera grant sets allowMediaUpload. A denial with no
                // rationale due shows the matching dialog.
                for (i in permissions.indices) {
                    when (permissions[i]) {
                        Manifest.permission.READ_EXTERNAL_STORAGE -> {
                            when (grantResults[i]) {
                                PackageManager.PERMISSION_GRANTED -> allowFileUpload = true
                                PackageManager.PERMISSION_DENIED -> newStorage = true
                            }
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && !allowFileUpload
                            ) {
                                val storageDialog = StoragePermissionDialog()
                                val fragmentManager = supportFragmentManager

                                storageDialog.show(fragmentManager, storageDialog.tag)

                                this.storageDialog = true

                            }
                        }

                        Manifest.permission.READ_MEDIA_IMAGES -> {
                            when (grantResults[i]) {
                                PackageManager.PERMISSION_GRANTED -> allowFileUpload = true
                                PackageManager.PERMISSION_DENIED -> newReadImagesPermission = true
                            }
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) && !allowFileUpload
                            ) {
                                val photoVideoPermission = PhotosAndVideosPermissionDialog()
                                val fragmentManager = supportFragmentManager

                                photoVideoPermission.show(fragmentManager, photoVideoPermission.tag)

                                readImagesDialog = true

                            }
                        }

                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED -> {
                            when (grantResults[i]) {
                                PackageManager.PERMISSION_GRANTED -> allowFileUpload = true
                                PackageManager.PERMISSION_DENIED -> newReadImagesPermission = true
                            }
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) && !allowFileUpload
                            ) {
                                val photoVideoPermission = PhotosAndVideosPermissionDialog()
                                val fragmentManager = supportFragmentManager

                                photoVideoPermission.show(fragmentManager, photoVideoPermission.tag)

                                readImagesDialog = true

                            }
                        }

                        Manifest.permission.CAMERA -> {
                            when (grantResults[i]) {
                                PackageManager.PERMISSION_GRANTED -> allowMediaUpload = true
                            }

                            val storageApiLess33 =
                                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU
                            val storageApi33Plus =
                                checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

                            val storageApiPlus33 = checkSelfPermission(
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                            ) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

                            // The camera dialog appears only when the camera is still not allowed,
                            // no rationale is due, and some storage or media access exists.
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) && !allowMediaUpload && (storageApiLess33 || storageApi33Plus || storageApiPlus33)
                            ) {
                                val cameraDialog = CameraPermissionDialog()
                                val fragmentManager = supportFragmentManager

                                cameraDialog.show(fragmentManager, cameraDialog.tag)

                            }
                        }
                    }
                }
                // Runs after the loop in every case. uploadFile opens the chooser when both flags
                // are set and otherwise answers the stored callback with null, so the page's file
                // input always gets an answer.
                this.uploadFile(mFilePathCallback)
            }
        }
    }

    /**
     * Built by locationSettingsDevice or settingRequest. startLocationUpdates does nothing while
     * it is null.
     */
    private var mLocationRequest: LocationRequest? = null

    /**
     * Checks whether device settings suit a high-accuracy request every 10,000 ms, with batching
     * allowed up to 3,600,000 / 36 = 100,000 ms. The result only sets locationStatus, to found or
     * settings required; no dialog is shown from here.
     */
    private fun locationSettingsDevice() {
        mLocationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY, 10000
        ).setWaitForAccurateLocation(false).setMinUpdateIntervalMillis(-1)
            .setMaxUpdateDelayMillis((3600000 / 36).toLong()).build()

        val builder: LocationSettingsRequest.Builder =
            LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)

        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(builder.build())

        task.addOnSuccessListener(this) {
            mActivityWebViewModel.locationStatus = LOCATION_FOUND
        }

        task.addOnFailureListener(this) {
            mActivityWebViewModel.locationStatus = LOCATION_SETTINGS_REQUIRED
        }
    }

    private val allowMultipleUpload = true

    /**
     * Answers any earlier pending callback with null first, because only one chooser may be open.
     * Without both flags, the new callback gets null too. Otherwise the callback is kept in
     * uploadFilePath until onActivityResult. The video intent is built before the image intent,
     * and both write uploadImageName, so when both exist it names the photo file.
     */
    private fun uploadFile(filePathCallback: ValueCallback<Array<Uri>>?) {
        if (uploadFilePath != null) {
            uploadFilePath!!.onReceiveValue(null)
        }
        uploadFilePath = null
        if (allowFileUpload && allowMediaUpload) {
            uploadFilePath = filePathCallback
            var takeImageIntent: Intent? = null
            val takeVideoIntent: Intent? = if (allowMediaUpload && mAcceptTypes!!.contains(
                    FILE_TYPE_VIDEO
                )
            ) createVideoIntent()
            else null
            if (allowMediaUpload && mAcceptTypes!!.contains(FILE_TYPE_PHOTO)) {
                takeImageIntent = createImageIntent()
            }
            val takeFileIntent = createFileIntent()
            val chooserIntents: Array<Intent>
            if (takeImageIntent != null && takeVideoIntent != null) {
                chooserIntents = arrayOf(takeImageIntent, takeVideoIntent)
            } else if (takeImageIntent != null) {
                chooserIntents = arrayOf(takeImageIntent)
            } else if (takeVideoIntent != null) {
                chooserIntents = arrayOf(takeVideoIntent)
            } else {
                chooserIntents = arrayOf()
            }
            // The chooser shows the file picker from EXTRA_INTENT, with the camera intents offered
            // beside it through EXTRA_INITIAL_INTENTS.
            val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                this.putExtra(Intent.EXTRA_INTENT, takeFileIntent)
                this.putExtra(Intent.EXTRA_TITLE, getString(R.string.file_selector))
                this.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents)
            }

            startActivityForResult(chooserIntent, RESULT_PARAMS_FILE_UPLOAD)
        } else filePathCallback?.onReceiveValue(null)
    }

    /**
     * Accept list from the page's file input. Entries are compared whole, so the camera intents
     * appear only for the exact entries .jpg and .mp4.
     */
    private var mAcceptTypes: List<String>? = null
    /**
     * Callback waiting for the chooser result; onActivityResult answers it and sets it to null.
     */
    private var uploadFilePath: ValueCallback<Array<Uri>>? = null
    /**
     * file: path of the last photo or video file created. It is returned when a capture comes back
     * with no data.
     */
    private var uploadImageName: String? = null
    /**
     * Callback kept by onShowFileChooser for the FILE_PERM answer path.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null


    private fun createFileIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)

        val builder = StringBuilder()
        mAcceptTypes!!.forEach { type ->
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(type.replace(".", ""))
            if (mimeType != null) {
                builder.append(mimeType).append(' ')
            }
        }

        intent.setType("*/*")

        val mimeTypes = builder.toString()
        val types = mimeTypes.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
        return intent
    }

    /**
     * Adds an output file only when a camera app resolves and the media flag is set. The
     * FileProvider authority is the package name plus .provider, and getUriForFile needs a
     * provider declared with that authority.
     */
    private fun createImageIntent(): Intent {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (allowMediaUpload && takePictureIntent.resolveActivity(packageManager) != null) {
            var imageFile: File? = null
            try {
                imageFile = createImage()
                takePictureIntent.putExtra("PhotoPath", uploadImageName)
            } catch (ex: IOException) {
                Log.e(TAG, "Image file creation failed", ex)
            }
            if (imageFile != null) {
                val imageUri = FileProvider.getUriForFile(
                    mAppContext,
                    "${mAppContext.packageName}.provider",
                    imageFile
                )
                // The plain file: path is stored for onActivityResult. The camera writes through
                // the content URI given in EXTRA_OUTPUT.
                uploadImageName = "file:" + imageFile.absolutePath
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            }
        }

        return takePictureIntent
    }

    /**
     * Returns null only when a camera app resolves but the video file cannot be created. When no
     * app resolves, the bare intent is returned unchanged.
     */
    private fun createVideoIntent(): Intent? {
        var takeVideoIntent: Intent? = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (allowMediaUpload && takeVideoIntent!!.resolveActivity(
                packageManager
            ) != null
        ) {
            var videoFile: File? = null
            try {
                videoFile = createVideo()
                takeVideoIntent.putExtra("VideoPath", uploadImageName)
                takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (ex: IOException) {
                Log.e(TAG, "Video file creation failed", ex)
            }
            if (videoFile != null) {
                // From here uploadImageName names the video file, unless createImageIntent runs
                // afterwards and replaces it.
                uploadImageName = "file:" + videoFile.absolutePath

                takeVideoIntent.putExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 1
                ) // lower quality
                takeVideoIntent.putExtra(
                    MediaStore.EXTRA_DURATION_LIMIT,
                    30
                ) // set the video duration limit
            } else {
                takeVideoIntent = null
            }
        }

        return takeVideoIntent
    }

    @Throws(IOException::class)
    private fun createImage(): File {
        // The file name is IMG_ followed by the eight-digit day stamp, an underscore and the
        // random digits createTempFile adds, ending in .jpg. When no external files directory
        // exists, the null directory makes createTempFile use the default temp directory.
        @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat("yyyyMMdd").format(
            Date()
        )
        val imageFileName = "IMG_" + timeStamp + "_"

        return File.createTempFile(
            imageFileName, FILE_TYPE_PHOTO, mAppContext.getExternalFilesDir(null)?.absolutePath?.let {
                File(it)
            }
        )
    }

    @Throws(IOException::class)
    private fun createVideo(): File {
        // Same naming as createImage, with the MP4_ prefix and the .mp4 suffix.
        @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat("yyyyMMdd").format(
            Date()
        )
        val imageFileName = "MP4_" + timeStamp + "_"

        return File.createTempFile(
            imageFileName, FILE_TYPE_VIDEO, mAppContext.getExternalFilesDir(null)?.absolutePath?.let {
                File(it)
            }
        )
    }

    /**
     * The route is appended after the portal root's slash. For example, login loads the portal's
     * login page.
     */
    private fun loadWebRoute(route: String) {
        mWebView.loadUrl("https://app.portal.example/" + route)
    }

    /**
     * Called by the view model as the page navigates. refreshLocation and onResume read the new
     * route.
     */
    override fun setWebUrl(webUrl: String) {
        this.webUrl = webUrl
    }

    override fun setFullUrl(fullUrl: String) {
        this.pageFullUrl = fullUrl
    }

    override fun isFromLogout(): Boolean {
        return fromLogout
    }

    /**
     * A repeated launch into the running activity loads the route from the new intent and forwards
     * its notification data. The page is already loaded, so the bridge call can run at once.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent.getStringExtra("webLoadUrl")?.let { loadWebRoute(it) }

        sendNotificationToWeb(intent)
    }

    /**
     * Passes the notification payload to the page unchanged, as the action data string.
     */
    private fun sendNotificationToWeb(intent: Intent) {
        if (intent.getStringExtra("NotificationData") != null) {
            val notificationData = intent.getStringExtra("NotificationData")!!

            reverseBridgeAction(REVERSE_BRIDGE_NOTIFICATION, notificationData)
        }
    }

    /**
     * The page title becomes the activity title. A Log Out title marks fromLogout first.
     */
    override fun setWebViewTitle(title: String) {
        if (StringUtils.containsIgnoreCase(title, "Log Out")) {
            fromLogout = true
        }
        setTitle(title)
    }

    /**
     * DownloadManager from the current activity, plus the ID of the last queued download.
     */
    internal var mDownloadManager: DownloadManager? = null
    internal var mDownloadedFileId: Long = 0
    /**
     * Kept so onActivityResult can retry the download after storage access is granted from
     * settings.
     */
    private var mDownloadFile: DownloadFile? = null
    private var downloadUrl: String? = null

    /**
     * Stores the request, then either downloads or asks for storage access. Access counts if
     * either image or storage read permission is held. On API 29 and above the view model saves
     * through a URI; earlier versions use a plain file.
     */
    override fun downloadFile(downloadFile: DownloadFile) {
        mDownloadFile = downloadFile
        if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // When a rationale is due, the system prompt is shown again. With no rationale due,
            // which is also the case before the first request, the app's storage or photos dialog
            // is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                    requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), REQUEST_STORAGE_PERMISSIONS)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSIONS
                    )
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                        val storagePermission = StoragePermissionDialog()
                        val fragmentManager = supportFragmentManager

                        storagePermission.show(fragmentManager, storagePermission.tag)
            } else {
                        val photoVideoPermission = PhotosAndVideosPermissionDialog()
                        val fragmentManager = supportFragmentManager

                        photoVideoPermission.show(fragmentManager, photoVideoPermission.tag)
            }
        } else {
            Toast.makeText(
                this, R.string.downloading_file, Toast.LENGTH_SHORT
            ).show()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mActivityWebViewModel.downloadFileToUri(downloadFile)
            } else {
                mActivityWebViewModel.downloadFile(downloadFile)
            }
        }
    }

    /**
     * Opens a URI in another app with read access granted for it. If no app handles the type, it
     * is only logged.
     */
    override fun displayUri(uri: Uri, mimeType: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, mimeType)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "displayUri: ", e)
            // No appropriate application found to open the file
        }
    }

    override fun showDownloadError() {
        Toast.makeText(
            this, R.string.download_error, Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Wraps the file in a content URI through the package's .provider authority before opening it,
     * so the viewer app can read it.
     */
    override fun displayFile(file: File, mimeType: String) {
        val fileUri = FileProvider.getUriForFile(
            this, applicationContext.packageName + ".provider", file
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(fileUri, mimeType)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "displayFile: ", e)
            // No appropriate application found to open the file
        }
    }

    /**
     * Depth reported by the page; it starts at -1 until setPageLevel runs. At HOME_PAGE_LEVEL,
     * back shows the logout dialog.
     */
    private var pageLevel  = -1

    override fun setPageLevel(pageLevel: Int) {
        this.pageLevel = pageLevel
    }

    override fun displayNotificationEnableDialog() {
        val notificationDialog = NotificationEnableDialog()
        notificationDialog.show(supportFragmentManager, notificationDialog.tag)
    }

    private fun getPageLevel(): Int {
        return pageLevel
    }

    /**
     * Logs a back_click analytics event on every press, with the device info. Then, in order: the
     * home level shows the logout dialog, WebView history goes back a page, or the dispatcher
     * handles the press.
     */
    override fun onBackPressed() {
        val menuName = "Device Toolbar"
        val menuId = "Toolbar"
        val clickName = "back_click"
        val value = ""
        val deviceData = viewModel.deviceInfo

        val apiAnalytics = ApiAnalytics(
            clientId = preferencesHelper.fetchUsername(),
            eventCategory = menuName,
            eventItem = menuId,
            eventAction = clickName,
            patientId = value,
            data = mGson.toJson(deviceData)
        )

        viewModel.loggingApiAnalytics(apiAnalytics)

        if (getPageLevel() == HOME_PAGE_LEVEL) {
            displayLogOutDialog()
        } else if (canGoBack()) {
            goBack()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Sends the last coordinates as an AppLocation, which also refreshes the location widget for
     * the current route. Nothing happens until coordinates exist.
     */
    override fun refreshLocationCard() {
        if (this.mCoordinates != null) {
            sendLocation(REVERSE_BRIDGE_LOCATION, AppLocation(this.mCoordinates!!))
        }
    }

    /**
     * Device info as JSON under the register-device action. It is sent at first load and on
     * request.
     */
    override fun sendDeviceInfo() {
        val deviceData = mGson.toJson(viewModel.deviceInfo)
        reverseBridgeAction(REVERSE_BRIDGE_REGISTER_DEVICE_ID, deviceData)
    }

    /**
     * Without fine location and with no rationale due, the system prompt is shown; that covers
     * both the first request and permanent denial. With a rationale due, the status becomes
     * permissions required, and enabledClicked decides between the location dialog and a page
     * refresh. With permission held, the location is fetched.
     */
    override fun checkLocationPermissions(enabledClicked: Boolean) {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSIONS
                )
            } else {
                mActivityWebViewModel.locationStatus = LOCATION_PERMISSIONS_REQUIRED
                if (enabledClicked) {
                    // Display a pop up telling the user to enable location
                    val locationDialog = LocationPermissionDialog()
                    val fragmentManager = supportFragmentManager

                    locationDialog.show(fragmentManager, locationDialog.tag)

                } else {
                    refreshLocation()
                }
            }
        } else {
            getDeviceLocation()
        }
    }

    /**
     * Location off sends the user to the settings resolution flow. Otherwise the last known fix is
     * used. If there is none, one-shot updates start, and mLocationCallback delivers the next fix.
     * A failure marks location disabled and still refreshes the card with any older coordinates.
     */
    @Throws(SecurityException::class)
    fun getDeviceLocation() {
        val context = applicationContext
        if (!isLocationEnabled(context)) {
            settingRequest()
        } else {
            val location: Task<Location?> = mFusedLocationClient.lastLocation

            location.addOnSuccessListener(this) { location ->
                if (location != null) {
                    this.setCoordinates(location.latitude, location.longitude)
                    mActivityWebViewModel.locationStatus = LOCATION_FOUND

                    if (isWebViewLoaded) {
                        refreshLocationCard()
                    }
                } else {
                    startLocationUpdates()
                }
            }.addOnFailureListener(this) {
                mActivityWebViewModel.locationStatus = LOCATION_DISABLED

                if (isWebViewLoaded) {
                    refreshLocationCard()
                }
            }
        }
    }

    /**
     * Takes every location in the batch, each overwriting mCoordinates, then stops updates. Each
     * startLocationUpdates call therefore yields at most one batch.
     */
    private fun initLocationCallback() {
        this.mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    setCoordinates(location.latitude, location.longitude)
                    mActivityWebViewModel.locationStatus = LOCATION_FOUND

                    if (isWebViewLoaded) {
                        refreshLocationCard()
                    }
                }
                stopLocationUpdates()
            }
        }
    }

    fun setCoordinates(latitude: Double, longitude: Double) {
        this.mCoordinates = Coords(latitude, longitude)
    }

    /**
     * Uses LocationManager from API 28. Before that it reads the secure LOCATION_MODE setting,
     * where a missing value counts as off.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager =
                context.getSystemService(LOCATION_SERVICE) as LocationManager
            return locationManager.isLocationEnabled
        } else {
            /* This was deprecated in API 28 */
            val locationMode = Settings.Secure.getInt(
                context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF
            )

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * Delivers updates on the main looper, so the callback can touch the WebView directly.
     */
    private fun startLocationUpdates() {
        if (mLocationRequest != null) {
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest!!, mLocationCallback, Looper.getMainLooper()
            )
        }
    }


    /**
     * Same request as locationSettingsDevice, but a resolvable failure shows the system dialog to
     * change settings. Its answer arrives under REQUEST_LOCATION_SETTINGS. Success goes straight
     * to the permission check.
     */
    override fun settingRequest() {
        mLocationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY, 10000
        ).setWaitForAccurateLocation(false).setMinUpdateIntervalMillis(-1)
            .setMaxUpdateDelayMillis((3600000 / 36).toLong()).build()

        val builder: LocationSettingsRequest.Builder =
            LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)

        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(builder.build())

        task.addOnSuccessListener(this) {
            checkLocationPermissions(false)
        }

        task.addOnFailureListener(this) { e ->
            try {
                if (e is ResolvableApiException) {
                    e.startResolutionForResult(this, REQUEST_LOCATION_SETTINGS)
                } else {
                    Log.e(TAG, "settingRequest: ", e)
                }
            } catch (sendEx: IntentSender.SendIntentException) {
                // Ignore the error.
            }
        }
    }

    /**
     * Prompts only when no rationale is due. Otherwise nothing is shown and the page gets no
     * reply.
     */
    override fun notificationRequest() {
        if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_NOTIFICATION_PERMISSIONS
            )
            Log.e("notification", "NotificationPermission")
        }
    }

    /**
     * Asks for the storage or media permission that matches the API level, under
     * REQUEST_STORAGE_PERMISSIONS. On API 34 and above it asks for both full and user-selected
     * media. Each branch prompts only when no rationale is due.
     */
    override fun storageRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    ), REQUEST_STORAGE_PERMISSIONS
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES), REQUEST_STORAGE_PERMISSIONS
                )
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSIONS
            )
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSIONS
            )
        }
    }

    /**
     * Does nothing when the camera is already granted. Otherwise it shows the system prompt, or
     * the camera dialog when a rationale is due.
     */
    override fun cameraPermissionRequest() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CAMERA_PERMISSIONS
                )
                Log.e("camera", "CameraPermission")

            } else {
                val cameraDialog = CameraPermissionDialog()
                val fragmentManager = supportFragmentManager

                cameraDialog.show(fragmentManager, cameraDialog.tag)
            }
        }
    }

    /**
     * Same pattern as the camera request, for RECORD_AUDIO, answered under
     * REQUEST_AUDIO_PERMISSIONS.
     */
    override fun audioPermissionRequest() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    REQUEST_AUDIO_PERMISSIONS
                )
                Log.e("audio", "AudioPermission")

            } else {
                val audioDialog = AudioPermissionDialog()
                val fragmentManager = supportFragmentManager

                audioDialog.show(fragmentManager, audioDialog.tag)
            }
        }
    }

    /**
     * Builds one status entry per prompt id, in order 1 to 5: notifications, location, storage,
     * camera, audio. Each entry is granted or prompt. Location also updates locationStatus, but it
     * keeps settings required rather than overwriting it with found.
     */
    override fun checkPermissionStatus() {
        val permissionPromptList = JSONArray()

        val notificationPermission = checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS
        )

        // 1
        if (notificationPermission == PackageManager.PERMISSION_GRANTED) {
            permissionPromptList.put(PermissionStatusReverse(1, "granted"))
        } else {
            permissionPromptList.put(PermissionStatusReverse(1, "prompt"))

        }

        val locationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)

        val readPermission =
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        val writePermission =
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        // Storage test trace: on API 33 and above the condition reduces to image access alone.
        // Below API 33 it reduces to both the read and write storage permissions.
        val imagesPermission =
            checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED

        //2
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            permissionPromptList.put(PermissionStatusReverse(2, "prompt"))
            mActivityWebViewModel.locationStatus = LOCATION_PERMISSIONS_REQUIRED
        } else {
            permissionPromptList.put(PermissionStatusReverse(2, "granted"))
            if (mActivityWebViewModel.locationStatus != LOCATION_SETTINGS_REQUIRED) {
                mActivityWebViewModel.locationStatus = LOCATION_FOUND
            }
        }

        // 3
        if (((readPermission && writePermission) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (imagesPermission || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
            permissionPromptList.put(PermissionStatusReverse(3, "granted"))
        } else {
            permissionPromptList.put(PermissionStatusReverse(3, "prompt"))

        }

        // 4
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionPromptList.put(PermissionStatusReverse(4, "prompt"))
        } else {
            permissionPromptList.put(PermissionStatusReverse(4, "granted"))
        }

        // 5
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionPromptList.put(PermissionStatusReverse(5, "prompt"))
        } else {
            permissionPromptList.put(PermissionStatusReverse(5, "granted"))
        }

        // Serialized with Gson and sent under the permission-status action.
        val permissions = Gson().toJson((permissionPromptList))

        reverseBridgeAction(REVERSE_BRIDGE_PERMISSION_STATUS, permissions)
    }

    private fun displayLogOutDialog() {
        val logOutDialog = LogOutDialog()
        val fragmentManager = supportFragmentManager

        logOutDialog.show(fragmentManager, logOutDialog.tag)
    }

    /**
     * Sends an empty JSON object under the logout action and marks fromLogout.
     */
    private fun logout() {
        reverseBridgeAction(REVERSE_BRIDGE_LOGOUT_ID, "{}")
        fromLogout = true
    }

    /**
     * actionId is spliced into the script unquoted, as written. actionData goes through
     * JSONObject.quote, so JSON such as {"a":1} arrives as the single string literal "{\"a\":1}".
     * The result is only logged.
     */
    override fun reverseBridgeAction(actionId: String, actionData: String) {
        // The data is passed as an escaped JavaScript string literal
        val js =
            "javascript: window.mobile.bridge.reverseAction($actionId, ${JSONObject.quote(actionData)});"
        mWebView.evaluateJavascript(js) { value: String? ->
            Log.d(TAG, "$value: reverseBridgeAction: $js")
        }
    }

    /**
     * Serializes any object with the shared Gson before sending it.
     */
    private fun reverseBridgeActionData(actionId: String, dataObject: Any) {
        val actionData = mGson.toJson(dataObject)
        reverseBridgeAction(actionId, actionData)
    }

    /**
     * Sends the location, then asks the current page to refresh what depends on it.
     */
    private fun sendLocation(actionId: String, location: AppLocation) {
        reverseBridgeActionData(actionId, location)
        refreshLocation()
    }

    /**
     * Picks the page hook by route: dashboard refreshes air quality, and appointments refreshes
     * directions. Other routes do nothing.
     */
    override fun refreshLocation() {
        if (webUrl.contains("dashboard")) {
            refreshAqi()
        } else if (webUrl.contains("appointments")) {
            refreshAppointmentDirections()
        }
    }

    /**
     * Stores dismissed for the geofence card and hides it on the current page.
     */
    override fun dismissGeofenceCard() {
        preferencesHelper.saveGeoFenceDismissButton("dismissed")
        //Hide divs
        reverseBridgeHideDiv("geoFenceCard")
    }

    private fun refreshAqi() {
        mWebView.evaluateJavascript(
            "javascript: window.mobile.dashboard.refreshAqi();", null
        )
    }

    private fun refreshAppointmentDirections() {
        mWebView.evaluateJavascript(
            "javascript: window.mobile.appointment.refreshLocation();", null
        )
    }

    /**
     * The element id is placed inside single quotes in the script. Callers pass fixed ids.
     */
    private fun reverseBridgeHideDiv(divId: String) {
        mWebView.evaluateJavascript(
            "javascript: document.getElementById('$divId').style.display =\"none\";",
            null
        )
    }

    /**
     * Previous non-blank scale reading, used to detect a value that repeats.
     */
    private var lastValue: String? = null

    // Forwards scale readings to the web app
    private fun displayData(data: String?) {
        Log.d("displayData", "$data")
        // Trace: a first reading of 70.1 differs from lastValue, so it is stored and sent with
        // isFinalValue false. The same 70.1 again sets repeatedValue and is sent with isFinalValue
        // true. A null reading sends nothing. A blank reading is sent as not final.
        var repeatedValue: String? = ""
        if (!data.isNullOrBlank()) {
            if (lastValue == data) {
                repeatedValue = lastValue
            } else {
                lastValue = data
            }
        }

        if (!repeatedValue.isNullOrBlank() || data == null){
            if (data != null) {
                val secaScaleJson = Gson().toJson(
                    SecaScaleStatusReverse(
                        isFinalValue = true,
                        value = data
                    )
                )
                reverseBridgeAction(REVERSE_BRIDGE_SECA_SCALE_WEIGHT_STATUS, secaScaleJson)
            }
        } else {
            val secaScaleJson = Gson().toJson(
                SecaScaleStatusReverse(
                    isFinalValue = false,
                    value = data
                )
            )
            reverseBridgeAction(REVERSE_BRIDGE_SECA_SCALE_WEIGHT_STATUS, secaScaleJson)
        }
    }

    /**
     * Bluetooth state. mHandler runs the scan timeout on the main looper. mScanning and mConnected
     * record the scan and the GATT link.
     */
    private var mDeviceAddress: String? = null
    private var mConnected = false
    private var mScanning = false
    private var mHandler: Handler? = Handler(Looper.getMainLooper())

    private var mBluetoothLeService: BluetoothLeService? = null
    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Receives the service's GATT broadcasts between onResume and onStop. Connection changes
     * update mConnected, and data broadcasts pass the reading to displayData.
     */
    private val mGattUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            val action = intent.action
            when {
                ACTION_GATT_CONNECTED == action -> {
                    mConnected = true
                    invalidateOptionsMenu()
                }

                ACTION_GATT_DISCONNECTED == action -> {
                    mConnected = false
                }

                ACTION_GATT_SERVICES_DISCOVERED == action -> {
                }

                ACTION_DATA_AVAILABLE == action -> {
                    displayData(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"))
                }
            }
        }
    }


    /**
     * Fence receiver and its pending intent, both created in onCreate.
     */
    private var mFenceReceiver: FenceBroadcastReceiver? = null
    private var mFencePendingIntent: PendingIntent? = null
    /**
     * Used both as the pending intent's action and as the receiver filter. The two must match for
     * fence updates to arrive.
     */
    private val MY_FENCE_RECEIVER_ACTION = "org.renrotor.android.mynemoursMY_FENCE_RECEIVER_ACTION"

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun getViewModel(): ActivityWebViewModel {
        return mActivityWebViewModel
    }

    override fun handleError(throwable: Throwable) {

    }

    override fun finishActivity() {

    }

    override fun getBindingVariable(): Int {
        return BR.viewModel
    }

    /**
     * Runs only on supported hardware. With a fingerprint enrolled, a repeat enable request
     * returns once the enroll dialog has been shown. Without one, the enable dialog is shown once
     * and remembered. In the remaining cases the prompt opens on the UI thread.
     */
    override fun openBiometricPrompt(isForEnable: Boolean, username: String, password: String?) {
        if (BiometricUtils.isHardwareSupported(this)) {
            if (BiometricUtils.isFingerprintAvailable(this)) {
                if (isForEnable && mActivityWebViewModel.hasBiometricEnrollDialogShown()) return
            } else {
                if (!mActivityWebViewModel.hasEnableBiometricDialogShown()) {
                    BiometricEnableDialog(this, this).show()
                    mActivityWebViewModel.updateEnableBiometricDialogShown(true)
                    return
                }
            }
            runOnUiThread {
                showBiometricPrompt(isForEnable, username, password)
            }
        }
    }

    /**
     * Titles the prompt for enrolling or for login, and adds the description only when enrolling.
     * The username and password are handed to the builder, and callbacks come back to this
     * activity.
     */
    private fun showBiometricPrompt(isForEnabling: Boolean, username: String, password: String?) {
        val title = if (isForEnabling) R.string.biometric_enroll_login else R.string.log_in
        BiometricManager.BiometricBuilder(this).withTitle(getString(title))
            .withSubtitle(getString(R.string.biometric_subtitle)).apply {
                if (isForEnabling) {
                    withDescription(getString(R.string.biometric_description))
                }
            }.withNegativeButtonText(getString(android.R.string.cancel))
            .setForBiometricEnable(isForEnabling).setUser(username, password).build()
            .authenticate(this)
    }

    /**
     * Without support, the biometric option is turned off and login proceeds with the stored
     * password.
     */
    override fun onBiometricAuthenticationNotSupported() {
        setShowBiometric(false)
        onBiometricAuthSuccess()
    }

    /**
     * Logs in if the enable dialog was already shown; otherwise it shows that dialog once.
     */
    override fun onBiometricAuthenticationNotAvailable() {
        if (mActivityWebViewModel.hasEnableBiometricDialogShown()) {
            onBiometricAuthSuccess()
        } else {
            BiometricEnableDialog(this, this).show()
            mActivityWebViewModel.updateEnableBiometricDialogShown(true)
        }
    }

    override fun onBiometricAuthenticationPermissionNotGranted() {
        setShowBiometric(false)
    }

    /**
     * Cancelling enrollment still logs in and marks the enroll dialog as shown, so it is not
     * offered again.
     */
    override fun onAuthenticationCancelled(isForEnable: Boolean) {
        if (isForEnable) {
            onBiometricAuthSuccess()
            mActivityWebViewModel.updateBiometricEnrollDialogShown(true)
        }
        mActivityWebViewModel.setFpOptionClicked(false)
    }

    override fun onAuthenticationSuccessful() {
        onBiometricAuthSuccess()
        mActivityWebViewModel.updateBiometricEnabled(true)
        mActivityWebViewModel.updateBiometricEnrollDialogShown(true)
    }

    override fun onAuthenticationFailed() {
    }

    /**
     * Only lockout errors, temporary or permanent, show the too-many-attempts dialog.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
            displayBiometricTooManyAttemptsError()
        }
    }

    override fun onBiometricEnableCancelled() {
        mActivityWebViewModel.updateEnableBiometricDialogShown(true)
        onBiometricAuthSuccess()
    }

    private fun displayBiometricTooManyAttemptsError() {
        BiometricAuthErrorDialog(this).show()
        mActivityWebViewModel.setFpOptionClicked(false)
    }

    override fun onBiometricPasswordResetDialogClosed() {
        setShowBiometric(false)
    }

    private fun onBiometricAuthSuccess() {
        onBiometricAuthSuccess(mActivityWebViewModel.password)
    }

    /**
     * First reads the username field through evaluateJavascript. The result arrives JSON-encoded,
     * so a string comes back already quoted and is spliced in as the first argument. The password
     * is quoted through JSONObject.quote. Both scripts are posted so they run on the WebView's
     * thread.
     */
    private fun onBiometricAuthSuccess(password: String?) {
        mWebView.post {
            mWebView.evaluateJavascript(
                "(function() { return document.getElementById('userNameId').value;})();",
            ) { value: String? ->
                val js = "javascript:window.mobile.login($value,${JSONObject.quote(password)})"

                mWebView.post {
                    mWebView.evaluateJavascript(js, null)
                }
            }
        }
    }

    /**
     * True only with hardware, an enrolled fingerprint, biometric login enabled and a non-empty
     * stored password.
     */
    private fun checkBiometricStatus(): Boolean {
        return BiometricUtils.isHardwareSupported(mAppContext) && BiometricUtils.isFingerprintAvailable(
            mAppContext
        ) && mActivityWebViewModel.isBiometricEnabled && StringUtils.isNotEmpty(
            mActivityWebViewModel.password
        )
    }

    /**
     * Clearing the page's biometric actions is the only effect. Passing true changes nothing on
     * the page.
     */
    private fun showBiometricOption(show: Boolean) {
        if (!show) {
            mWebView.post {
                mWebView.evaluateJavascript(
                    "javascript:document.getElementById('nativeBiometricActions').innerHTML = ''"
                ) { value: String ->
                    Log.i(TAG, "Value : $value")
                }
            }
        }
    }

    override fun showUsernameMismatchError() {
        AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
            .setMessage(R.string.biometric_username_mismatch)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                setShowBiometric(
                    false
                )
            }.show()
    }

    override fun openPasswordResetDialog() {
        BiometricPasswordResetDialog(this, this).show()
    }

    /**
     * Whatever show is, the biometric-enabled and enroll-dialog flags are cleared. The page
     * changes only when show is false.
     */
    override fun setShowBiometric(show: Boolean) {
        showBiometricOption(show)
        mActivityWebViewModel.updateBiometricEnabled(false)
        mActivityWebViewModel.updateBiometricEnrollDialogShown(false)
    }

    companion object {
        private const val TAG = "WebViewActivity"
        /**
         * GATT broadcast actions handled by mGattUpdateReceiver.
         */
        const val ACTION_GATT_CONNECTED: String =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED: String =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
        const val ACTION_GATT_SERVICES_DISCOVERED: String =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_AVAILABLE: String =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE"

        /**
         * Permission request codes for the download listener and the file chooser. They share the
         * when blocks with the REQUEST_ constants.
         */
        private const val DOWNLOAD_PERM = 3
        private const val FILE_PERM = 4
        private const val KEY_LAST_NOTIFICATION = "last_notification_timestamp"
        /**
         * The geofence registration throttle in days, compared in showGeofence.
         */
        private const val MIN_DAYS_BETWEEN_NOTIFICATIONS = 90
        private const val PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 45
        /**
         * Request code for the file chooser; onActivityResult builds URIs only for this code.
         */
        private const val RESULT_PARAMS_FILE_UPLOAD = 1
        /**
         * Used both as accept-list entries that enable the camera intents and as suffixes for the
         * capture files.
         */
        private const val FILE_TYPE_PHOTO = ".jpg"
        private const val FILE_TYPE_VIDEO = ".mp4"
    }
}
