/*
 * Acts as the JavaScript bridge for the app's WebView. Page scripts call the @JavascriptInterface
 * methods, mainly action(), which takes a numeric id and a JSON payload that Gson decodes into
 * bridge models. action() maps the id through Actions.byOrdinal, then either updates the view
 * model and stored preferences or forwards the request to ActivityWebViewNavigator, using
 * runOnUiThread for UI work because bridge calls arrive on a background thread. For GET_CONTENT it
 * builds English or Spanish HTML cards, wraps them in ContentHtml with a Contents id, and returns
 * them as JSON through reverseBridgeAction with REVERSE_BRIDGE_CONTENT. Buttons in those cards
 * call window.mobile methods named like the other bridge methods here, and state shared across
 * calls lives in url and contentDismissedMap.
 */
package org.renrotor.android.ui.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.JavascriptInterface
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import org.apache.commons.lang3.StringUtils
import org.renrotor.android.RenrotorApp
import org.renrotor.android.R
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.data.model.bridge.GetContent
import org.renrotor.android.data.model.bridge.LanguagePreference
import org.renrotor.android.data.model.bridge.LoginResponse
import org.renrotor.android.data.model.bridge.MiccoNativeUpdate
import org.renrotor.android.data.model.bridge.MyChartCookies
import org.renrotor.android.data.model.bridge.MyChartHTML
import org.renrotor.android.data.model.bridge.PageLoad
import org.renrotor.android.data.model.bridge.PermissionType
import org.renrotor.android.data.model.bridge.UpdateUsername
import org.renrotor.android.data.model.bridge.UrlChange
import org.renrotor.android.data.model.bridge.UserDetails
import org.renrotor.android.ui.settings.BiometricSettingsActivity
import org.renrotor.android.util.BiometricUtils
import org.renrotor.android.util.HOME_PAGE_LEVEL
import org.renrotor.android.util.LOCATION_FOUND
import org.renrotor.android.util.LOCATION_PERMISSIONS_REQUIRED
import org.renrotor.android.util.LOCATION_SETTINGS_REQUIRED
import org.renrotor.android.util.LOG_ANALYTICS
import org.renrotor.android.util.REVERSE_BRIDGE_CONTENT

/**
 * Built from the view model alone: init pulls the navigator and the app context out of it, so the
 * view model's navigator must already be set when this object is constructed.
 */
class WebViewJavaScriptInterface(private val mActivityWebViewModel: ActivityWebViewModel) {
    /**
     * Receives every UI-side request: activities, dialogs, permission prompts and the
     * reverse-bridge calls that push HTML or analytics back into the page.
     */
    private val mActivityWebViewNavigator: ActivityWebViewNavigator
    /**
     * Used for string resources, biometric and notification checks, starting activities, and the
     * flags held across screens such as isEnableNotificationDlgShown and the authenticated user.
     */
    private val mAppContext: RenrotorApp
    /**
     * One Gson instance decodes every incoming payload and encodes every ContentHtml reply.
     */
    private val mGson: Gson
    /**
     * Holds the last page path after URL_CHANGE strips the leading slash and query, e.g.
     * "dashboard". It starts as an empty string, PAGE_LOAD checks it for "proxy-dashboard", and
     * dismissLocation matches keywords in it to decide which location card to suppress.
     */
    private var url: String?
    private val contentDismissedMap: HashMap<Contents, Boolean>

    /**
     * Lets page script read the username stored in preferences. It returns whatever
     * fetchUsername() yields, so the page may get null when no user has been saved.
     */
    @JavascriptInterface
    fun loginUser(): String? {
        return mActivityWebViewModel.preferencesHelper.fetchUsername()
    }

    /**
     * Clears the dismissed flag for each of the five location-card Contents. Every later lookup
     * uses !! on these keys, so all five must stay in this list; adding a new location Contents
     * without a line here would throw on its first GET_CONTENT.
     */
    private fun initDismissedContent() {
        contentDismissedMap[Contents.AQI_LOCATION] = false
        contentDismissedMap[Contents.APPOINTMENTS_LOCATION] = false
        contentDismissedMap[Contents.SERVICES_LOCATION] = false
        contentDismissedMap[Contents.PROVIDER_LOCATION] = false
        contentDismissedMap[Contents.PHARMACY_LOCATION] = false
    }

    /**
     * Chooses which location card to send for a page from the view model's locationStatus, and
     * places the page-specific reason text in body inside the card.
     */
    private fun getLocationContent(content: Contents, body: String) {
        // Location services off gives the services card (its Enable button calls settingsRequest),
        // a missing permission gives the permissions card (its button calls permissionRequest),
        // and a found location sends no HTML at all. Any other status value matches no branch and
        // sends nothing.
        when (mActivityWebViewModel.locationStatus) {
            LOCATION_SETTINGS_REQUIRED -> mActivityWebViewNavigator.runOnUiThread {
                val contentHtml =
                    ContentHtml(content, buildEnableLocationServicesContent(body))
                val locationCardHtml = mGson.toJson(contentHtml)
                mActivityWebViewNavigator.reverseBridgeAction(
                    REVERSE_BRIDGE_CONTENT,
                    locationCardHtml
                )
            }
            LOCATION_PERMISSIONS_REQUIRED -> mActivityWebViewNavigator.runOnUiThread {
                val contentHtml =
                    ContentHtml(content, buildEnableLocationPermissionsContent(body))
                val locationCardHtml = mGson.toJson(contentHtml)
                mActivityWebViewNavigator.reverseBridgeAction(
                    REVERSE_BRIDGE_CONTENT,
                    locationCardHtml
                )
            }
            // With a location already available, the navigator is asked to refresh the location
            // card instead of receiving a prompt card.
            LOCATION_FOUND -> mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.refreshLocationCard() }
        }
    }

    // Function to show Location enable card on dashboard screen if enable popup is dismissed //
    private fun showLocationEnableCard(): String {
        // Records in analytics that this card was shown; every builder that calls
        // splunkLoggingWebView logs at the moment the HTML is built, before it is sent.
        splunkLoggingWebView("showLocationEnableCard")
        // Only a language id exactly equal to "en" gets English markup; any other value, including
        // null, falls through to the Spanish text. Attribute quotes are written as \\\" in source,
        // so the string itself holds a backslash before each quote, the same form every card
        // builder in this class uses.
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div id=\\\"geoFenceCard\\\" class=\\\"card warning-alert-card mt-3 p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-2\\\">Turn On Location Permission</h4><p class=\\\"dark-grey-font font-weight-medium\\\">When you’re at the hospital, get push notifications for hospital maps, services and more. In settings, select “Allow all the time.”</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissGeofenceLocationCard();return false;\\\">Dismiss</a>" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.launchLocationSettings();return false;\\\">Enable</a>" +
                "</div></div>") else ("<div id=\\\"geoFenceCard\\\" class=\\\"card warning-alert-card mt-3 p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-2\\\">Activa el Permiso de ubicación</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Cuando estés en el hospital, recibe notificaciones automáticas de mapas del hospital, servicios y más. En la configuración, selecciona “Permitir todo el tiempo”.”</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissGeofenceLocationCard();return false;\\\">Descartar</a>" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.launchLocationSettings();return false;\\\">Habilitar</a>" +
                "</div></div>")
    }

    /**
     * Builds the medicine-shelf card shown when notifications are off. Its Enable button calls
     * openNotificationEnableDialog, which also sets isEnableNotificationDlgShown so
     * MED_SHELF_ALERT does not raise the dialog again.
     */
    private fun medShelfNotificationEnableDialog(): String {
        splunkLoggingWebView("medShelfNotificationEnableDialog")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div id=\\\"notificationCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Notifications are turned off for the Renrotor app</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Please change your notifications settings to receive medicine reminders.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openNotificationEnableDialog();return false;\\\">Enable</a>" +
                "</div></div>") else ("<div id=\\\"notificationCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Las notificaciones están desactivadas para la aplicación Renrotor</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Cambia la configuración de tus notificaciones para recibir recordatorios de medicamentos.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openNotificationEnableDialog();return false;\\\">Habilitar</a>" +
                "</div></div>")
    }

    /**
     * Builds the card shown when alarmReminder() is true but notifications are on. Its button
     * calls openAlarmReminderDialog, which opens the system exact-alarm settings for this package.
     */
    private fun medShelfAlarmReminderEnableDialog(): String {
        splunkLoggingWebView("medShelfAlarmReminderEnableDialog")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div id=\\\"alarmReminderCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Alarms and reminders are turned off for the Renrotor app</h4><p class=\\\"dark-grey-font font-weight-medium\\\">To get medicine reminders, turn on “Allow setting alarms and reminders” in settings.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.openAlarmReminderDialog();return false;\\\">Turn On</a>" +
                "</div></div>") else ("<div id=\\\"alarmReminderCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Las alarmas y recordatorios están desactivados</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Para recibir recordatorios de medicamentos, activa “Permitir configurar alarmas y recordatorios” en la configuración.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.openAlarmReminderDialog();return false;\\\">Activar</a>" +
                "</div></div>")
    }

    /**
     * Used when both problems apply at once: it joins the notification card and the alarm card in
     * one HTML string, so both appear under the single MED_SHELF content id. The two cards keep
     * their own element ids, notificationCard and alarmReminderCard.
     */
    private fun medShelfNotificationEnableDialogNew(): String {
        splunkLoggingWebView("medShelfNotificationEnableDialogNew")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div id=\\\"notificationCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Notifications are turned off for the Renrotor app</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Please change your notifications settings to receive medicine reminders.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.openNotificationEnableDialog();return false;\\\">Enable</a>" +
                "</div></div>" + "<div id=\\\"alarmReminderCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Alarms and Reminders Are Turned Off</h4><p class=\\\"dark-grey-font font-weight-medium\\\">To get medicine reminders, turn on “Allow setting alarms and reminders” in settings.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.openAlarmReminderDialog();return false;\\\">Turn ON</a>" +
                "</div></div>") else ("<div id=\\\"notificationCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Las notificaciones están desactivadas para la aplicación Renrotor</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Cambia la configuración de tus notificaciones para recibir recordatorios de medicamentos.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.openNotificationEnableDialog();return false;\\\">Habilitar</a>" +
                "</div></div>" + "<div id=\\\"alarmReminderCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Las alarmas y recordatorios están desactivados</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Para recibir recordatorios de medicamentos, activa “Permitir configurar alarmas y recordatorios” en la configuración.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.openAlarmReminderDialog();return false;\\\">Activar</a>" +
                "</div></div>")
    }

    // Function to show biometric login option on login screen //
    private fun biometricEnableDialog(): String {
        // Returns the small biometric login link placed on the login page. Its onclick passes the
        // current value of the page's userNameId input to openBiometricPrompt, which compares it
        // with the stored username. The English markup adds a visible "Biometric" label and extra
        // classes, while the Spanish markup shows the icon only.
        splunkLoggingWebView("biometricEnableDialog")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div class=\\\"android-biometric-wrap font-size-12 mb-0\\\"><a href=\\\"#\\\" onclick=\\\"window.mobile." +
                "openBiometricPrompt(document.getElementById('userNameId').value);" +
                "return false;\\\"><img src=\\\"assets/images/" +
                "iconBiometricsTouchId.png\\\" width=\\\"24\\\" " +
                "height=\\\"24\\\" alt=\\\"Log in with Biometric\\\"></a>Biometric</div>") else (
                "<div class=\\\"android-biometric-wrap\\\"><a href=\\\"#\\\" onclick=\\\"window.mobile.openBiometricPrompt(document.getElementById('userNameId').value);return false;\\\"><img src=\\\"assets/images/iconBiometricsTouchId.png\\\" width=\\\"24\\\" height=\\\"24\\\" alt=\\\"Inicia sesión con Biométrica\\\"></a></div>")
    }

    /**
     * Same layout as the medicine-shelf notification card, but with generic wording, for the
     * ENABLE_GENERIC_NOTIFICATIONS content id.
     */
    private fun notificationEnableDialogSettings(): String {
        splunkLoggingWebView("notificationEnableDialogSettings")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div id=\\\"notificationCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Notifications are turned off for the Renrotor app</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Please change your notifications settings to receive notifications.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openNotificationEnableDialog();return false;\\\">Enable</a>" +
                "</div></div>") else ("<div id=\\\"notificationCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                "<h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Las notificaciones están desactivadas para la aplicación Renrotor</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Cambia la configuración de tus notificaciones para recibir notificaciones.</p></div></div>" +
                "<div class=\\\"d-flex align-items-center justify-content-end\\\">" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openNotificationEnableDialog();return false;\\\">Habilitar</a>" +
                "</div></div>")
    }

    /**
     * Joins the app-update card and the geofence location card into one string for
     * Contents.UPGRADE. appUpdateMessage is inserted as is into a paragraph, and unlike the other
     * builders this one does not log to analytics. The update card's Dismiss button calls
     * dismissAppUpgrade and removes its own card in the page; the geofence card's Dismiss calls
     * dismissGeofenceLocationCard instead.
     */
    private fun showLocationAndUpdateCards(appUpdateMessage: String): String {
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div class=\\\"card warning-alert-card mt-3 p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" + "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">App Update Available</h4><p class=\\\"dark-grey-font font-weight-medium\\\">We've added new features!</p><p class=\\\"dark-grey-font font-weight-medium\\\">" + appUpdateMessage + "</p></div></div>" + "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissAppUpgrade();parentNode.parentNode.remove();return false;\\\">Dismiss</a>" + "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openGooglePlayStore();return false;\\\">Update</a>" + "</div></div>" + "<div id=\\\"geoFenceCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" + "<h4 class=\\\"dark-grey-font font-weight-bold mb-2\\\">Turn On Location Permission</h4><p class=\\\"dark-grey-font font-weight-medium\\\">When you’re at the hospital, get push notifications for hospital maps, services and more. In settings, select “Allow all the time.”</p></div></div>" + "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissGeofenceLocationCard();return false;\\\">Dismiss</a>" + "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.launchLocationSettings();return false;\\\">Enable</a>" + "</div></div>" + "") else (
                "<div class=\\\"card warning-alert-card mt-3 p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                        "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Actualización de la aplicación disponible</h4><p class=\\\"dark-grey-font font-weight-medium\\\">¡Hemos agregado nuevas características!</p><p class=\\\"dark-grey-font font-weight-medium\\\">" + appUpdateMessage + "</p></div></div>" +
                        "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissAppUpgrade();parentNode.parentNode.remove();return false;\\\">Descartar</a>" +
                        "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openGooglePlayStore();return false;\\\">Actualizar</a>" + "</div></div>" +
                        "<div id=\\\"geoFenceCard\\\" class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i><div class=\\\"alert-content\\\">" +
                        "<h4 class=\\\"dark-grey-font font-weight-bold mb-2\\\">Activa el Permiso de ubicación</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Cuando estés en el hospital, recibe notificaciones automáticas de mapas del hospital, servicios y más. En la configuración, selecciona “Permitir todo el tiempo”.”</p></div></div>" +
                        "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissGeofenceLocationCard();return false;\\\">Descartar</a>" +
                        "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.launchLocationSettings();return false;\\\">Habilitar</a>" +
                        "</div></div>" + ""
        )
    }

    /**
     * Builds the card for the LOCATION_SETTINGS_REQUIRED status, with body finishing the sentence
     * "App Location is needed for ...". Dismiss calls dismissLocation and then removes the card's
     * node in the page, and Enable calls settingsRequest. This builder does not log to analytics.
     */
    private fun buildEnableLocationServicesContent(body: String): String {
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" + "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Enable App Location Services</h4><p class=\\\"dark-grey-font font-weight-medium\\\">App Location is needed for " + body + "</p><p class=\\\"dark-grey-font font-weight-medium\\\">Please turn on the location services for your phone.</p></div></div>" + "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissLocation();parentNode.parentNode.remove();return false;\\\">Dismiss</a>" + "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.settingsRequest();return false;\\\">Enable</a>" + "</div></div>" + "") else (
                "<div class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                        "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Habilitar servicio de localización de la aplicación</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Se necesita el servicio de localización de la aplicación para " + body + "</p><p class=\\\"dark-grey-font font-weight-medium\\\">Activa el servicio de localización en tu teléfono.</p></div></div>" +
                        "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissLocation();parentNode.parentNode.remove();return false;\\\">Descartar</a>" +
                        "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.settingsRequest();return false;\\\">Habilitar</a>" + "</div></div>" + ""
        )
    }

    /**
     * Builds the card for LOCATION_PERMISSIONS_REQUIRED. It matches the services card except for
     * the text and for Enable calling permissionRequest, which asks the navigator to check
     * location permissions.
     */
    private fun buildEnableLocationPermissionsContent(body: String): String {
        splunkLoggingWebView("buildEnableLocationPermissionsContent")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" + "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Enable App Location Permissions</h4><p class=\\\"dark-grey-font font-weight-medium\\\">App Location is needed for " + body + "</p><p class=\\\"dark-grey-font font-weight-medium\\\">Please enable location services for the Renrotor app.</p></div></div>" + "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissLocation();parentNode.parentNode.remove();return false;\\\">Dismiss</a>" + "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.permissionRequest();return false;\\\">Enable</a>" + "</div></div>" + "") else (
                "<div class=\\\"card warning-alert-card p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                        "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Habilitar permisos de localización de la aplicación</h4><p class=\\\"dark-grey-font font-weight-medium\\\">Se necesita el servicio de localización de la aplicación para " + body + "</p><p class=\\\"dark-grey-font font-weight-medium\\\">Habilita el servicio de localización para la aplicación Renrotor.</p></div></div>" +
                        "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissLocation();parentNode.parentNode.remove();return false;\\\">Descartar</a>" +
                        "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.permissionRequest();return false;\\\">Habilitar</a>" + "</div></div>" + ""
        )
    }

    /**
     * Main entry from page script. actionId is the custom number stored on Actions, not the enum's
     * position, and actionData is a JSON string whose shape depends on the action. The when
     * branches run on the bridge thread, so anything touching views is wrapped in runOnUiThread,
     * while view-model calls and a few navigator calls run directly on the calling thread.
     */
    @JavascriptInterface
    fun action(actionId: Int, actionData: String) {
        // An id with no matching Actions entry, e.g. 4, yields null, and the call is ignored
        // without error.
        val action = Actions.byOrdinal(actionId)
        if (action != null) {
            when (action) {
                // Records navigation. The full URL is saved to preferences and passed to
                // setFullUrl, while the url field and setWebUrl get only the stripped path.
                Actions.URL_CHANGE -> {
                    val urlChange = mGson.fromJson(actionData, UrlChange::class.java)
                    url = urlChange.url
                    mActivityWebViewModel.preferencesHelper.saveURL(url)
                    // With a query, the text between the first "/" and the first "?" after it is
                    // kept: "/dashboard?tab=1" becomes "dashboard". Without a query, only a
                    // leading slash is removed: "/appointments" becomes "appointments".
                    url = if (StringUtils.contains(url, "?")) StringUtils.substringBetween(url, "/", "?") else StringUtils.removeStart(url, "/")
                    mActivityWebViewNavigator.setWebUrl(url!!)
                    mActivityWebViewNavigator.setFullUrl(urlChange.url)
                    // The biometric prompt opens automatically only on a URL containing "login" in
                    // any case, when the web app is not flagged down, when the page was not
                    // reached from logout, and when checkBiometricStatus() passes.
                    if (StringUtils.containsIgnoreCase(
                            urlChange.url,
                            "login"
                        ) && !mActivityWebViewModel.preferencesHelper.fetchWebAppDown() && !mActivityWebViewNavigator.isFromLogout() && checkBiometricStatus()
                    ) {
                        // The username given here is the stored one, so the equality check inside
                        // openBiometricPrompt always succeeds on this path.
                        openBiometricPrompt(mActivityWebViewModel.username!!)
                    }
                    // Runs after the login check, so a down flag set before this navigation still
                    // blocks the automatic prompt once and is cleared for later navigations.
                    mActivityWebViewModel.preferencesHelper.updateWebAppDown(false)
                }
                // Passes the page title and level to the navigator. A blank title leaves the
                // toolbar title unchanged, but the level from the JSON is still applied.
                Actions.PAGE_LOAD -> {
                    val pageLoad = mGson.fromJson(actionData, PageLoad::class.java)
                    if (StringUtils.isNotBlank(pageLoad.title)) {
                        // The dashboard page is forced to HOME_PAGE_LEVEL when its title contains
                        // "Home" in any case and the stripped url contains "proxy-dashboard",
                        // overriding any level sent by the page.
                        if (StringUtils.containsIgnoreCase(pageLoad.title, "Home") && StringUtils.contains(
                                url,
                                "proxy-dashboard"
                            )
                        ) pageLoad.level = HOME_PAGE_LEVEL
                        mActivityWebViewNavigator.setWebViewTitle(pageLoad.title)
                    }
                    // Runs for every PAGE_LOAD, including blank titles, so the navigator always
                    // receives a level.
                    mActivityWebViewNavigator.setPageLevel(pageLoad.level)
                }
                // The page asks for a native block by content id, and the native side replies, if
                // at all, by sending a ContentHtml JSON back through REVERSE_BRIDGE_CONTENT. An
                // unknown contentId, or any case whose conditions fail, sends no reply.
                Actions.GET_CONTENT -> {
                    val getContent = mGson.fromJson(actionData, GetContent::class.java)
                    // Like Actions.byOrdinal, this uses the custom contentOrdinal: contentId 5
                    // gives UPGRADE, and 2 gives null.
                    val contents = Contents.byOrdinal(getContent.contentId)
                    if (contents != null) when (contents) {
                        // Builds the biometric row for account settings only when biometric
                        // hardware is present; with no hardware, nothing is sent and the page
                        // keeps its own markup.
                        Contents.SECURE_ID -> {
                            if (BiometricUtils.isHardwareSupported(
                                    mAppContext
                                )
                            ) {
                                // This one check drives all four variants inside secureIdContent:
                                // divider visibility, click handler, link class and label.
                                val fingerAvailable: Boolean =
                                    BiometricUtils.isFingerprintAvailable(mAppContext)
                                // With fingerprint available, the divider is visible, the link
                                // calls openBiometricSettingsFragment, and the label follows the
                                // language. Without it, the divider gets d-none, the anchor has no
                                // href or onclick, its class gains " disabled", and the label is
                                // always the English "Biometric is disabled on your device".
                                val secureIdContent =
                                    "<hr class=\\\"my-0${if (fingerAvailable) {
                                        ""
                                    } else {
                                        " d-none"
                                    }}\\\" />" + "<a " + " " + "${if (fingerAvailable) {
                                        "href=\\\"#\\\" onclick=\\\"window.mobile.openBiometricSettingsFragment();return false;\\\""
                                    } else {
                                        ""
                                    }}" + " class=\\\"native-account-settings-details text-decoration-none purple-font pl-0${if (fingerAvailable) {
                                        ""
                                    } else {
                                        " disabled"
                                    }}\\\"><div " + " class=\\\"d-flex\\\"><div " + " class=\\\"card-list-item-text align-self-center\\\">${if (fingerAvailable) {
                                        if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") "Biometric log in" else "Inicia sesión con Biométrica"
                                    } else {
                                        "Biometric is disabled on your device"
                                    }}" + "</div><i class=\\\"material-icons ml-2\\\">arrow_forward</i></div></a>"

                                mActivityWebViewNavigator.runOnUiThread { // Enable & disable section in the account settings //
                                    val contentHtml =
                                        ContentHtml(Contents.SECURE_ID, secureIdContent)
                                    val json = mGson.toJson(contentHtml)
                                    mActivityWebViewNavigator.reverseBridgeAction(
                                        REVERSE_BRIDGE_CONTENT,
                                        json
                                    )
                                }
                            }
                        }
                        // Each location content id is skipped once its dismissed flag is true.
                        // Otherwise getLocationContent chooses the card from the current location
                        // status, with a page-specific reason string taken from resources.
                        Contents.AQI_LOCATION -> if (!contentDismissedMap[Contents.AQI_LOCATION]!!) getLocationContent(
                            Contents.AQI_LOCATION,
                            mAppContext.getString(R.string.enable_aqi_location)
                        )
                        // Three cases are tried in order. When backgroundLocation() is false, an
                        // update should be shown and the geofence dismiss preference is not
                        // "dismissed", both cards go out together. If not, but an update should be
                        // shown, only the update card goes out. If not, but the geofence
                        // conditions hold, only the location card goes out; when none hold,
                        // nothing is sent.
                        Contents.UPGRADE -> if (!mActivityWebViewNavigator.backgroundLocation() && mActivityWebViewModel.shouldShowFeatureUpdate() && (mActivityWebViewModel.preferencesHelper.fetchGeoFenceDismissButton() != "dismissed" || mActivityWebViewModel.preferencesHelper.fetchGeoFenceDismissButton() == "")) {
                            mActivityWebViewNavigator.runOnUiThread { // Show location & update cards on dashboard screen if both are not dismissed yet //
                                val contentHtml = ContentHtml(
                                    Contents.UPGRADE,
                                    showLocationAndUpdateCards(mAppContext.appUpdate?.android!!.message!!)
                                )
                                val json = mGson.toJson(contentHtml)
                                mActivityWebViewNavigator.reverseBridgeAction(REVERSE_BRIDGE_CONTENT, json)
                            }
                        } else if (mActivityWebViewModel.shouldShowFeatureUpdate()) {
                            // The update message is read from appUpdate.android.message with !!,
                            // so shouldShowFeatureUpdate() returning true implies that this data
                            // is loaded, in this branch and the one above.
                            mActivityWebViewNavigator.runOnUiThread { // Show only update card on dashboard screen
                                val contentHtml = ContentHtml(
                                    Contents.UPGRADE,
                                    buildAppUpgradeHtml(mAppContext.appUpdate?.android!!.message!!)
                                )
                                val json = mGson.toJson(contentHtml)
                                mActivityWebViewNavigator.reverseBridgeAction(REVERSE_BRIDGE_CONTENT, json)
                            }
                        } else if (!mActivityWebViewNavigator.backgroundLocation() && (mActivityWebViewModel.preferencesHelper.fetchGeoFenceDismissButton() != "dismissed" || mActivityWebViewModel.preferencesHelper.fetchGeoFenceDismissButton() == "")) mActivityWebViewNavigator.runOnUiThread { // Location enable card if enable popup is dismissed //
                            // The geofence-only card is still sent under Contents.UPGRADE, so the
                            // page puts it in the same slot as the update card.
                            val contentHtml =
                                ContentHtml(Contents.UPGRADE, showLocationEnableCard())
                            val json = mGson.toJson(contentHtml)
                            mActivityWebViewNavigator.reverseBridgeAction(REVERSE_BRIDGE_CONTENT, json)
                        }
                        // Notifications are checked once here and reused by every branch. Alarm
                        // reminder flagged and notifications off gives the combined card,
                        // notifications off alone gives the notification card, and alarm reminder
                        // flagged alone gives the alarm card. When neither applies, nothing is
                        // sent.
                        Contents.MED_SHELF -> {
                            val isNotificationEnabled: Boolean =
                                NotificationManagerCompat.from(mAppContext).areNotificationsEnabled()
                            // Order matters: the combined case must come first, or the
                            // notification-only branch would catch it and the alarm card would be
                            // lost.
                            if (mActivityWebViewNavigator.alarmReminder() && !isNotificationEnabled) {
                                val medShelfMessage = medShelfNotificationEnableDialogNew()
                                mActivityWebViewNavigator.runOnUiThread {
                                    val contentHtml =
                                        ContentHtml(Contents.MED_SHELF, medShelfMessage)
                                    val json = mGson.toJson(contentHtml)
                                    mActivityWebViewNavigator.reverseBridgeAction(
                                        REVERSE_BRIDGE_CONTENT,
                                        json
                                    )
                                }
                            } else if (!isNotificationEnabled) {
                                val medShelfMessage = medShelfNotificationEnableDialog()
                                mActivityWebViewNavigator.runOnUiThread {
                                    val contentHtml =
                                        ContentHtml(Contents.MED_SHELF, medShelfMessage)
                                    val json = mGson.toJson(contentHtml)
                                    mActivityWebViewNavigator.reverseBridgeAction(
                                        REVERSE_BRIDGE_CONTENT,
                                        json
                                    )
                                }
                            } else if (mActivityWebViewNavigator.alarmReminder()) {
                                val medShelfMessage = medShelfAlarmReminderEnableDialog()
                                mActivityWebViewNavigator.runOnUiThread {
                                    val contentHtml = ContentHtml(
                                        Contents.MED_SHELF,
                                        medShelfMessage
                                    )
                                    val json = mGson.toJson(contentHtml)
                                    mActivityWebViewNavigator.reverseBridgeAction(
                                        REVERSE_BRIDGE_CONTENT,
                                        json
                                    )
                                }
                            }
                        }
                        // Same dismissed check as the other location contents, keyed to the
                        // appointments flag that dismissLocation sets for URLs containing
                        // "appointments".
                        Contents.APPOINTMENTS_LOCATION -> if (!contentDismissedMap[Contents.APPOINTMENTS_LOCATION]!!) getLocationContent(
                            Contents.APPOINTMENTS_LOCATION,
                            mAppContext.getString(R.string.enable_appointment_location)
                        )
                        // The login-page biometric link is sent only when checkBiometricStatus()
                        // passes, that is, hardware, an enrolled fingerprint, biometrics enabled
                        // in the view model and a non-empty stored password.
                        Contents.BIOMETRICS_LOGIN -> if (checkBiometricStatus()) {
                            val biometricEnableMessage = biometricEnableDialog()
                            mActivityWebViewNavigator.runOnUiThread {
                                val contentHtml =
                                    ContentHtml(Contents.BIOMETRICS_LOGIN, biometricEnableMessage)
                                val json = mGson.toJson(contentHtml)
                                mActivityWebViewNavigator.reverseBridgeAction(REVERSE_BRIDGE_CONTENT, json)
                            }
                        }
                        Contents.VERSION_NUMBER -> {
                            val versionNumber = "3.145.0.0"
                            val versionMessage = String.format(
                                "%s%s",
                                "A",
                                versionNumber.substringAfter(".")
                            )
                            mActivityWebViewNavigator.runOnUiThread {
                                val contentHtml =
                                    ContentHtml(Contents.VERSION_NUMBER, versionMessage)
                                val json = mGson.toJson(contentHtml)
                                mActivityWebViewNavigator.reverseBridgeAction(REVERSE_BRIDGE_CONTENT, json)
                            }
                        }
                        Contents.SERVICES_LOCATION -> if (!contentDismissedMap[Contents.SERVICES_LOCATION]!!) getLocationContent(
                            Contents.SERVICES_LOCATION,
                            mAppContext.getString(R.string.enable_services_location)
                        )
                        Contents.PROVIDER_LOCATION -> if (!contentDismissedMap[Contents.PROVIDER_LOCATION]!!) getLocationContent(
                            Contents.PROVIDER_LOCATION,
                            mAppContext.getString(R.string.enable_providers_location)
                        )
                        Contents.PHARMACY_LOCATION -> if (!contentDismissedMap[Contents.PHARMACY_LOCATION]!!) getLocationContent(
                            Contents.PHARMACY_LOCATION,
                            mAppContext.getString(R.string.enable_pharmacy_location)
                        )
                        // The generic notification card is sent only while notifications are
                        // disabled for the app; once they are enabled, this content id gets no
                        // reply.
                        Contents.ENABLE_GENERIC_NOTIFICATIONS -> if (!NotificationManagerCompat.from(
                                mAppContext
                            ).areNotificationsEnabled()
                        ) {
                            val notificationsEnableMessage = notificationEnableDialogSettings()
                            mActivityWebViewNavigator.runOnUiThread {
                                val contentHtml = ContentHtml(
                                    Contents.ENABLE_GENERIC_NOTIFICATIONS,
                                    notificationsEnableMessage
                                )
                                val json = mGson.toJson(contentHtml)
                                mActivityWebViewNavigator.reverseBridgeAction(REVERSE_BRIDGE_CONTENT, json)
                            }
                        }
                    }
                }
                // Runs when the medicine-shelf page loads: it pushes the language id to the
                // navigator, starts the medication-alert fetch, and, once per flag lifetime,
                // offers the notification dialog.
                Actions.MED_SHELF_ALERT -> {
                    // authenticatedUser is dereferenced with !!, so this action assumes that a
                    // login has completed.
                    val hash = mAppContext.authenticatedUser!!.hash
                    val instanceToken: String =
                        mActivityWebViewModel.preferencesHelper.fetchInstanceToken()

                    // fetchLanguageId() is also forced non-null here. Its value ("en" or another
                    // id) is what the card builders compare against.
                    mActivityWebViewNavigator.runOnUiThread {
                        mActivityWebViewNavigator.languagePreference(mActivityWebViewModel.preferencesHelper.fetchLanguageId()!!)
                    }
                    // The alert fetch is posted as a second runnable after the language one, so it
                    // is queued behind the language update rather than run on the bridge thread.
                    mActivityWebViewNavigator.runOnUiThread {
                        mActivityWebViewModel.notificationHelper.getMedicationAlerts(
                            hash,
                            instanceToken
                        )
                    }
                    val isNotificationsEnabled: Boolean =
                        NotificationManagerCompat.from(mAppContext).areNotificationsEnabled()
                    // isEnableNotificationDlgShown lives on the app context, so once either this
                    // branch or openNotificationEnableDialog sets it, later MED_SHELF_ALERT calls
                    // do not show the dialog again while that flag stays true.
                    if (!isNotificationsEnabled && !mAppContext.isEnableNotificationDlgShown) {
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.displayNotificationEnableDialog() }
                        mAppContext.isEnableNotificationDlgShown = true
                    }
                }
                // Logs out through the view model and then clears every location dismissed flag,
                // so the next session sees all location cards again.
                Actions.LOGOUT -> {
                    mActivityWebViewModel.onLogout()
                    initDismissedContent()
                }
                // The page's back request is handled by the navigator's own back handling on the
                // UI thread.
                Actions.BACK_BUTTON -> mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.onBackPressed() }
                // Handles the web login result; the navigator's androidDeviceVersion() is queued
                // first, before the result is decoded.
                Actions.LOGIN_RESPONSE -> {
                    mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.androidDeviceVersion() }
                    val loginResponse = mGson.fromJson(actionData, LoginResponse::class.java)
                    // On success the whole LoginResponse goes to the view model. On failure the
                    // response's username field is passed as the error message.
                    if (loginResponse.success) {
                        mActivityWebViewModel.onLoginSuccess(loginResponse)
                    } else {
                        val errorMessage = loginResponse.username
                        mActivityWebViewModel.onLoginFailed(errorMessage)
                    }
                    // The flag set by openBiometricPrompt is cleared after every login result,
                    // successful or not.
                    mActivityWebViewModel.setFpOptionClicked(false)
                }
                // The decoded UpdateUsername is handed unchanged to the view model.
                Actions.UPDATE_USERNAME -> {
                    val updateUsername = mGson.fromJson(actionData, UpdateUsername::class.java)
                    mActivityWebViewModel.onSuccessUserName(updateUsername)
                }
                // The page asks for a permission by a string code: "1" notification, "2"
                // settingRequest, "3" storage, "4" camera, "5" microphone. Any other code is
                // ignored.
                Actions.PERMISSIONS_ACTION -> {
                    val permissionType = mGson.fromJson(actionData, PermissionType::class.java)
                    // contentEquals compares the type text exactly, so " 1" or 1 sent as a number
                    // that Gson maps differently would not match.
                    if (permissionType.type.contentEquals("1")) {
                        // Notification //
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.notificationRequest() }
                    } else if (permissionType.type.contentEquals("2")) {
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.settingRequest() }
                    } else if (permissionType.type.contentEquals("3")) {
                        // Storage Permission //
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.storageRequest() }
                    } else if (permissionType.type.contentEquals("4")) {
                        // Camera Permission //
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.cameraPermissionRequest() }
                    } else if (permissionType.type.contentEquals("5")) {
                        // Microphone Permission //
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.audioPermissionRequest() }
                    }
                }
                // Asks the navigator to re-check permission status on the UI thread; actionData is
                // not read.
                Actions.PERMISSION_STEP -> mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.checkPermissionStatus() }
                // Expects encodedString to be a data URL, which it splits into a MIME type and a
                // bare base64 body before handing the file to the navigator.
                Actions.DOWNLOAD_FILE -> {
                    val downloadFile = mGson.fromJson(actionData, DownloadFile::class.java)
                    // For "data:application/pdf;base64,JVBE..." this yields "application/pdf". If
                    // either marker is missing, substringBetween returns null and mimeType is set
                    // to null.
                    val mimeType = StringUtils.substringBetween(
                        downloadFile.encodedString,
                        "data:",
                        ";"
                    )
                    downloadFile.mimeType = mimeType
                    // Keeps everything after the first comma, so the example above leaves
                    // "JVBE...". With no comma, indexOf gives -1, the start index becomes 0 and
                    // the whole string is kept.
                    val base64EncodedData = downloadFile.encodedString.substring(
                        downloadFile.encodedString.indexOf(
                            ','
                        ) + 1
                    )
                    downloadFile.encodedString = base64EncodedData
                    mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.downloadFile(downloadFile) }
                }
                // The navigator gathers and returns device information itself; actionData is not
                // read.
                Actions.DEVICE_INFO -> mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.sendDeviceInfo() }
                // The decoded UserDetails is handed to the view model without checks.
                Actions.USER_DETAILS -> {
                    val userDetails = mGson.fromJson(actionData, UserDetails::class.java)
                    mActivityWebViewModel.onSuccessUserDetails(userDetails)
                }
                // Both values are saved separately through the view model, so a payload missing
                // one field still saves the other as whatever Gson produced.
                Actions.MYCHART_COOKIES -> {
                    val myChartCookies = mGson.fromJson(actionData, MyChartCookies::class.java)
                    mActivityWebViewModel.saveSsoToken(myChartCookies.ssotoken)
                    mActivityWebViewModel.saveRelationshipId(myChartCookies.relationshipId)
                }
                // Printing starts only while printJobComplete() is false, so a repeated request
                // during a running job is ignored. The call runs on the bridge thread, not through
                // runOnUiThread.
                Actions.HANDLE_PRINTING -> {
                    val myChartHTML = mGson.fromJson(actionData, MyChartHTML::class.java)
                    if (!mActivityWebViewNavigator.printJobComplete()) mActivityWebViewNavigator.doWebViewPrint(
                        myChartHTML.mychartURL,
                        myChartHTML.selectedTab
                    )
                }
                // Called straight from the bridge thread, unlike most navigator calls here;
                // actionData is not read.
                Actions.DETECT_ACTIVITY -> mActivityWebViewNavigator.onClickEnableOrDisableActivityRecognition()
                // Language id "0" maps to "en" and "1" to "es". Any other id leaves the language
                // unchanged.
                Actions.PASS_LANGUAGE_PREFERRED_ID -> {
                    val languagePreference =
                        mGson.fromJson(actionData, LanguagePreference::class.java)
                    if (languagePreference.languageId.contentEquals("0")) {
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.languagePreference("en") }
                    } else if (languagePreference.languageId.contentEquals("1")) {
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.languagePreference("es") }
                    }
                }
                // A payload action of "1" starts the Bluetooth permission check on the UI thread,
                // "2" disconnects Bluetooth directly on the bridge thread, and any other value
                // does nothing.
                Actions.SECA_SCALE -> {
                    val seca = mGson.fromJson(actionData, MiccoNativeUpdate::class.java)
                    if (seca.action.contentEquals("1")) {
                        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.checkBluetoothPermission() }
                    } else if (seca.action.contentEquals("2")) {
                        mActivityWebViewNavigator.disconnectBluetooth()
                    }
                }
            }
        }
    }

    /**
     * Called from the account-settings row built for SECURE_ID when fingerprint is available.
     */
    @JavascriptInterface
    fun openBiometricSettingsFragment() {
        // The intent is built here on the bridge thread but started through the navigator on the
        // UI thread.
        val settingsIntent = Intent(mAppContext, BiometricSettingsActivity::class.java)
        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.startActivity(settingsIntent) }
        // A second runnable then sends a fixed analytics label back to the page through
        // LOG_ANALYTICS, queued after the activity start.
        mActivityWebViewNavigator.runOnUiThread {
            val biometricSettingsData = "Biometric Settings Activity"
            mActivityWebViewNavigator.reverseBridgeAction(LOG_ANALYTICS, biometricSettingsData)
        }
    }

    /**
     * Called by the login-page link with the username typed on the page, and by URL_CHANGE with
     * the stored username.
     */
    @JavascriptInterface
    fun openBiometricPrompt(modifiedUsername: String) {
        mActivityWebViewNavigator.runOnUiThread {
            // The prompt opens only when the typed name equals the stored username exactly,
            // including case. It passes false, the name and the stored password to the navigator
            // and marks the biometric option as clicked, which LOGIN_RESPONSE later clears. A
            // mismatch shows the navigator's mismatch error instead.
            if (mActivityWebViewModel.username == modifiedUsername) {
                mActivityWebViewNavigator.openBiometricPrompt(
                    false,
                    modifiedUsername,
                    mActivityWebViewModel.password
                )
                mActivityWebViewModel.setFpOptionClicked(true)
            } else mActivityWebViewNavigator.showUsernameMismatchError()
        }
    }

    /**
     * True only when all four hold, checked in order with short-circuit: biometric hardware, an
     * available fingerprint, biometrics enabled in the view model, and a non-empty stored
     * password. A null password counts as empty.
     */
    private fun checkBiometricStatus(): Boolean {
        return BiometricUtils.isHardwareSupported(mAppContext)
                && BiometricUtils.isFingerprintAvailable(mAppContext) && mActivityWebViewModel.isBiometricEnabled()
                && StringUtils.isNotEmpty(mActivityWebViewModel.password)
    }

    /**
     * Sets the dismissed flag on the authenticated user so the update card can be left out later;
     * the page removes the card itself in the same onclick. It runs on the bridge thread and needs
     * a logged-in user because of the !!.
     */
    @JavascriptInterface
    fun dismissAppUpgrade() {
        mAppContext.authenticatedUser!!.isAppUpdateDismissed = true
    }

    /**
     * Marks the location card of the current page as dismissed by matching keywords in the
     * stripped url. The first match wins, so "proxy-dashboard" sets only the AQI flag, and a url
     * with no keyword sets nothing but still triggers the refresh.
     */
    @JavascriptInterface
    fun dismissLocation() {
        // url is forced non-null, and it is always assigned a non-null value in init and in
        // URL_CHANGE before the page can show a card.
        when {
            url!!.contains("dashboard") -> contentDismissedMap[Contents.AQI_LOCATION] = true
            url!!.contains("appointments") -> contentDismissedMap[Contents.APPOINTMENTS_LOCATION] =
                true
            url!!.contains("services") -> contentDismissedMap[Contents.SERVICES_LOCATION] = true
            url!!.contains("provider") -> contentDismissedMap[Contents.PROVIDER_LOCATION] = true
            url!!.contains("pharmacy") -> contentDismissedMap[Contents.PHARMACY_LOCATION] = true
        }
        // To refresh content on any page if contents are dismissed
        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.refreshLocation() }
    }

    /**
     * Called from the geofence card's Dismiss button; hiding the card is left to the navigator.
     */
    @JavascriptInterface
    fun dismissGeofenceLocationCard() {
        mActivityWebViewNavigator.runOnUiThread {
            // To dismiss location card if the location enable popup is dismissed
            mActivityWebViewNavigator.dismissGeofenceCard()
        }
    }

    /**
     * Called from the services card's Enable button; it forwards to the same settingRequest used
     * by permission code "2".
     */
    @JavascriptInterface
    fun settingsRequest() {
        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.settingRequest() }
    }

    /**
     * Called from the geofence card's Enable button, to open location settings through the
     * navigator.
     */
    @JavascriptInterface
    fun launchLocationSettings() {
        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.launchLocationSettings() }
    }

    /**
     * Called from the permissions card's Enable button; true is passed to
     * checkLocationPermissions.
     */
    @JavascriptInterface
    fun permissionRequest() {
        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.checkLocationPermissions(true) }
    }

    /**
     * Called from the notification cards' Enable buttons.
     */
    @JavascriptInterface
    fun openNotificationEnableDialog() {
        mActivityWebViewNavigator.runOnUiThread { mActivityWebViewNavigator.displayNotificationEnableDialog() }
        // The flag is set on the bridge thread right after posting, so MED_SHELF_ALERT will not
        // raise the same dialog again while the flag stays true.
        mAppContext.isEnableNotificationDlgShown = true
    }

    /**
     * Opens the system screen where the user allows this package to schedule exact alarms, started
     * from the app context rather than through the navigator.
     */
    @JavascriptInterface
    fun openAlarmReminderDialog() {
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TASK clears any existing task for that activity before it starts.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The "package:" URI points the settings screen at this app's own package name.
        intent.data = Uri.parse("package:" + mAppContext.packageName)
        mAppContext.startActivity(intent)
    }

    /**
     * Called from the update card's Update button; the package name is read once and used in both
     * URIs.
     */
    @JavascriptInterface
    fun openGooglePlayStore() {
        val packageName = mAppContext.packageName
        mActivityWebViewNavigator.runOnUiThread {
            try {
                mActivityWebViewNavigator.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=$packageName"
                        )
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // A failure in this fallback start is not caught here.
                mActivityWebViewNavigator.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=$packageName"
                        )
                    )
                )
            }
        }
    }

    /**
     * Maps the numbers sent by the page to handlers. actionOrdinal is a custom, non-contiguous id
     * and not Kotlin's ordinal: GET_CONTENT is 8 even though it is the third entry. New entries
     * need an id the page uses and a branch in action().
     */
    enum class Actions(internal var actionOrdinal: Int) {
        URL_CHANGE(3), PAGE_LOAD(5), GET_CONTENT(8), MED_SHELF_ALERT(13), BACK_BUTTON(15), LOGOUT(
            16
        ),
        LOGIN_RESPONSE(19), DOWNLOAD_FILE(24), DEVICE_INFO(25), USER_DETAILS(26), UPDATE_USERNAME(
            27
        ),
        PERMISSIONS_ACTION(28), PERMISSION_STEP(29), MYCHART_COOKIES(30), HANDLE_PRINTING(34), DETECT_ACTIVITY(
            38
        ),
        PASS_LANGUAGE_PREFERRED_ID(39), SECA_SCALE(40);

        companion object {
            /**
             * Linear scan over all entries, returning the first one whose actionOrdinal equals
             * ord, or null when none does. Duplicate ids would make the later entry unreachable.
             */
            fun byOrdinal(ord: Int): Actions? {
                for (a in values()) {
                    if (a.actionOrdinal == ord) {
                        return a
                    }
                }
                return null
            }
        }
    }

    /**
     * Content ids exchanged with the page in both directions: GET_CONTENT decodes them with
     * byOrdinal, and ContentHtml writes contentOrdinal back as contentId. Ids 2 and others outside
     * this list resolve to null.
     */
    enum class Contents(internal var contentOrdinal: Int) {
        SECURE_ID(1), MED_SHELF(3), AQI_LOCATION(4), UPGRADE(5), APPOINTMENTS_LOCATION(
            6
        ),
        BIOMETRICS_LOGIN(7), VERSION_NUMBER(8), SERVICES_LOCATION(
            9
        ),
        PROVIDER_LOCATION(10), PHARMACY_LOCATION(11), ENABLE_GENERIC_NOTIFICATIONS(12);

        companion object {
            /**
             * Same first-match scan as Actions.byOrdinal, returning null for an unknown id.
             */
            fun byOrdinal(ord: Int): Contents? {
                for (c in values()) {
                    if (c.contentOrdinal == ord) {
                        return c
                    }
                }
                return null
            }
        }
    }

    /**
     * Builds the update card on its own for the UPGRADE case where the location card is not
     * wanted. It matches the first half of showLocationAndUpdateCards, with message inserted into
     * a paragraph as is.
     */
    private fun buildAppUpgradeHtml(message: String): String {
        splunkLoggingWebView("buildAppUpgradeHtml")
        return if (mActivityWebViewModel.preferencesHelper.fetchLanguageId() == "en") ("<div class=\\\"card warning-alert-card mt-3 p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" + "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">App Update Available</h4><p class=\\\"dark-grey-font font-weight-medium\\\">We've added new features!</p><p class=\\\"dark-grey-font font-weight-medium\\\">" + message + "</p></div></div>" + "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissAppUpgrade();parentNode.parentNode.remove();return false;\\\">Dismiss</a>" + "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openGooglePlayStore();return false;\\\">Update</a>" + "</div></div>" + "") else ("<div class=\\\"card warning-alert-card mt-3 p-3 p-md-4 mb-3\\\"><div class=\\\"d-flex px-0\\\"><i class=\\\"material-icons alert-icon mr-3\\\">error</i>" +
                "<div class=\\\"alert-content\\\"><h4 class=\\\"dark-grey-font font-weight-bold mb-0\\\">Actualización de la aplicación disponible</h4><p class=\\\"dark-grey-font font-weight-medium\\\">¡Hemos agregado nuevas características!</p><p class=\\\"dark-grey-font font-weight-medium\\\">" + message + "</p></div></div>" + "<div class=\\\"d-flex align-items-center justify-content-end\\\"><a href=\\\"#\\\" class=\\\"purple-arrow-link font-weight-semibold mr-3\\\" onclick=\\\"window.mobile.dismissAppUpgrade();parentNode.parentNode.remove();return false;\\\">Descartar</a>" +
                "<a href=\\\"#\\\" class=\\\"btn btn-outline-iris font-weight-semibold mr-0\\\" onclick=\\\"window.mobile.openGooglePlayStore();return false;\\\">Actualizar</a>" + "</div></div>" + "")
    }

    /**
     * Sends one analytics event per card build, with fixed platform, status, class and method
     * fields, the card name as the varying field, and an empty value in the fourth field.
     */
    private fun splunkLoggingWebView(card: String) {
        val analyticsProperties = HandleErrorAnalytics(
            "Android",
            card,
            "displayed",
            "",
            "WebViewJavaScriptInterface",
            "splunkLoggingWebView"
        )
        mActivityWebViewModel.loggingErrorAnalytics(analyticsProperties)
    }

    //Constructor WebViewJavaScriptInterface class
    init {
        // The navigator is forced non-null here, so construction throws if the view model has no
        // navigator yet. The dismissed map is then created and filled before any bridge call can
        // read it.
        mActivityWebViewNavigator = mActivityWebViewModel.navigator!!
        mAppContext = mActivityWebViewModel.appContext
        mGson = Gson()
        url = ""
        contentDismissedMap = HashMap()
        initDismissedContent()
    }

    /**
     * Payload for REVERSE_BRIDGE_CONTENT replies. Gson serializes html and contentId, and
     * contentId is taken from the Contents value, so Contents.UPGRADE goes out as 5.
     */
    private inner class ContentHtml internal constructor(
        content: Contents,
        var html: String
    ) {
        /**
         * Holds the custom contentOrdinal, not the enum position, so that the page receives the
         * same ids it sent in GET_CONTENT.
         */
        var contentId: Int

        init {
            this.contentId = content.contentOrdinal
        }
    }

}
