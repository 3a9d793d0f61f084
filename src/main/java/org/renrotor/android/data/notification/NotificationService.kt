/*
 * Receives push messages, stores parts of each data payload in preferences, and hands the rest on
 * as background work. onMessageReceived copies the payload into a Bundle of strings and logs its
 * arrival through splunkLogging. It then picks a branch by matching messageType against
 * NotificationType names. Most branches enqueue a NotificationWorkManagerService request through
 * scheduleNotificationAlertsJob, which flattens the Bundle into WorkManager Data. The unread-count
 * branch only broadcasts an intent, and appointment reminders may also start a geofence, while
 * onNewToken saves the token that the medication branch later reads back.
 */
package org.renrotor.android.data.notification

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import org.apache.commons.lang3.StringUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.renrotor.android.data.geofence.GeofenceHelper
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.prefs.PreferencesHelper

/**
 * The system creates this service, so it takes its helpers from Koin by lazy injection rather than
 * through a constructor.
 */
class NotificationService : FirebaseMessagingService(), KoinComponent {
    private val mPreferencesHelper : PreferencesHelper by inject()
    private val mGeofenceHelper : GeofenceHelper by inject()
    private val mNotificationHelper : NotificationHelper by inject()

    /**
     * Only messages with a non-empty data map are handled; any other message is dropped without
     * logging or scheduling work.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.

        if (remoteMessage.data.isNotEmpty()) {
            val notificationMessage = remoteMessage.data
            val gcmId = remoteMessage.messageId.toString()

            // The Bundle holds only strings, so scheduleNotificationAlertsJob can copy every key
            // with getString; the whole payload travels as JSON under NotificationData, alongside
            // selected single fields.
            val bundle = Bundle()
            bundle.putString("NotificationData", Gson().toJson(notificationMessage))
            bundle.putString("alertTitle", notificationMessage["alertTitle"])
            bundle.putString("alertMessage", notificationMessage["alertMessage"])
            // The JSON payload and, below, the gcm id are saved before splunkLogging runs, because
            // that method reads both back from preferences rather than from this message.
            mPreferencesHelper.saveNotificationData(Gson().toJson(notificationMessage))
            val messageType = notificationMessage["messageType"]
            bundle.putString("messageType", notificationMessage["messageType"])
            mPreferencesHelper.saveMessageType(notificationMessage["messageType"])
            bundle.putString("google.message_id", notificationMessage["google.message_id"])
            mPreferencesHelper.saveGcmId(gcmId)

            // Logging happens before any branch and whenever messageType is present, so types that
            // match no constant are logged too.
            messageType?.let { splunkLogging(it) }

            // A null messageType, or one matching no NotificationType name, falls to else.
            when(NotificationType.values().find { it.name == messageType }) {
                NotificationType.MEDICATION_ALERTS_UPDATED -> {
                    val userHash = mPreferencesHelper.fetchUserHash()
                    val instanceToken = mPreferencesHelper.fetchInstanceToken()
                    // Both the user hash and the instance token must be non-blank, or no
                    // medication work is scheduled; the worker reads them from its input data
                    // under these keys.
                    if (StringUtils.isNotBlank(userHash) && StringUtils.isNoneBlank(instanceToken)) {
                        bundle.putString("PREF_KEY_USER_HASH", userHash)
                        bundle.putString("PREF_KEY_INSTANCE_TOKEN", instanceToken)
                        scheduleNotificationAlertsJob(bundle, NotificationType.MEDICATION_ALERTS_UPDATED.toString())
                    }
                }
                NotificationType.UNREAD_MESSAGES_COUNT -> {
                    // Only the broadcast is sent for this type; no work is enqueued and no
                    // notification is posted.
                    val unReadMessageIntent = Intent("unread_messages_intent")
                    sendBroadcast(unReadMessageIntent)
                }
                NotificationType.CARE_TEAM_MESSAGE -> {
                    scheduleNotificationAlertsJob(bundle, "messageType")
                }

                NotificationType.APPOINTMENT_REMINDER_NOTIFICATION,
                NotificationType.APPOINTMENT_REMINDER_NOTIFICATION_VIDEO_VISIT,
                NotificationType.APPOINTMENT_REMINDER_NOTIFICATION_HELLO_PATIENT -> {
                    bundle.putString("aptContactDAT", notificationMessage["aptContactDAT"])
                    bundle.putString("onlineVisit", notificationMessage["onlineVisit"])
                    val lat = notificationMessage["latitude"]
                    val lng= notificationMessage["longitude"]
                    val aptLocationId = notificationMessage["aptLocId"]
                    // The geofence starts only when latitude, longitude and location id are all
                    // non-empty, and the reminder work is enqueued either way. For example,
                    // "40.1", "-75.2" and "7" start a geofence with id 7 at 40.1, -75.2.
                    if (StringUtils.isNotEmpty(lat) && StringUtils.isNotEmpty(lng) && StringUtils.isNotEmpty(aptLocationId)){
                        mGeofenceHelper.startGeofence(aptLocationId!!, lat!!.toDouble(), lng!!.toDouble())
                    }
                    scheduleNotificationAlertsJob(bundle, "messageType")
                }

               else -> {
                   scheduleNotificationAlertsJob(bundle, "messageType")
                }

            }


        }

    }

    /**
     * Reads the system power-save flag for the status text built in splunkLogging.
     */
    private fun isPowerSaveModeOn(): Boolean {

        val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode
    }

    private fun splunkLogging(messageType: String){
        val gcmId = mPreferencesHelper.fetchGcmId()
        val notificationData = mPreferencesHelper.fetchNotificationData()
        // For example, type CARE_TEAM_MESSAGE, gcm id abc and payload {"a":"b"} give
        // CARE_TEAM_MESSAGE is received on Android abc{"a":"b"}, with no separator between the id
        // and the payload.
        val error = "$messageType is received on Android $gcmId$notificationData"
        val deviceId = Settings.Secure.getString(
                contentResolver, Settings.Secure.ANDROID_ID)
        // The device id, manufacturer, model and OS release are joined into one string with no
        // separators.
        val device = deviceId + Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE

        // With power save off and notifications enabled, this yields "PowerSaveMode":"false" +
        // "areNotificationsEnabled":"true", where the plus sign and spaces are part of the text.
        val notificationStatus = "\"PowerSaveMode\":\"" + isPowerSaveModeOn() + "\" + \"areNotificationsEnabled\":\"" + NotificationManagerCompat.from(applicationContext).areNotificationsEnabled() +"\""

        val handleErrorAnalytics = HandleErrorAnalytics("INFO", error, device, notificationStatus, "NotificationService", "onMessageReceived()")
       mNotificationHelper.loggingErrorAnalytics(handleErrorAnalytics)

    }

    /**
     * Saves each new token, which the medication branch later requires to be non-blank before it
     * schedules work.
     */
    override fun onNewToken(token: String) {
        mPreferencesHelper.saveInstanceToken(token)
    }

    /**
     * Copies each Bundle key as a string into the work input and enqueues a one-time request under
     * the given tag, so WorkManager later runs NotificationWorkManagerService with that input.
     */
    private fun scheduleNotificationAlertsJob(bundle: Bundle, tag: String) {
        val dataBuilder = Data.Builder()
        for (key in bundle.keySet()) {
            dataBuilder.putString(key, bundle.getString(key))
        }
        val notificationAlertsWorkRequest = OneTimeWorkRequest.Builder(NotificationWorkManagerService::class.java).addTag(tag)
                .setInputData(dataBuilder.build()).build()
        WorkManager.getInstance(this@NotificationService).enqueue(notificationAlertsWorkRequest)
    }

}
