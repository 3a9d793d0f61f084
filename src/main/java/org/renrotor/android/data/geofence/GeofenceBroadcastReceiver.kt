/*
 * Handles geofence broadcasts and acts only on entry transitions: depending on the stored message
 * type, it either reports an arrival for each triggering geofence through the service helper or
 * shows a welcome notification. The notification path is throttled through a private preferences
 * file that holds the time of the last notification; showNotification reads it and
 * updateLastNotificationTimestamp writes it after posting. Injected helpers supply the user hash,
 * token and language, and log analytics. An errored event only logs its error code, and a null
 * event ends by logging "invalid type".
 */
package org.renrotor.android.data.geofence

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

import java.util.Date

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.renrotor.android.R
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.notification.NotificationHelper
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.data.service.ServiceHelper
import org.renrotor.android.util.NotificationUtils

class GeofenceBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    companion object {
        private const val TAG = "GeofenceBroadcastReceiver"
        private const val KEY_LAST_NOTIFICATIONS = "last_notification_timestamp"
        /**
         * Compared against whole days, so the notification appears at most once per 90-day window.
         */
        private const val MIN_DAYS_BETWEEN_NOTIFICATION = 90 // 3 months
    }

    /**
     * Koin injects these lazily, so they are resolved on first use inside onReceive.
     */
    private val mServiceHelper: ServiceHelper by inject()
    private val mNotificationHelper: NotificationHelper by inject()
    private val mPreferencesHelper: PreferencesHelper by inject()

    override fun onReceive(context: Context, intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // A null event skips this check; its transition is then null and it falls to the "invalid
        // type" branch.
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                Log.e(TAG, "GeofencingEvent error code:" + geofencingEvent.errorCode)
                return
            }
        }

        // Only geofence entry transitions are handled.
        val geofenceTransition = geofencingEvent?.geofenceTransition
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            val messageType = mPreferencesHelper.fetchMessageType()

            // Any other message type, including null, takes the welcome-notification path instead.
            if (messageType == "APPOINTMENT_REMINDER_NOTIFICATION"
                || messageType == "APPOINTMENT_REMINDER_NOTIFICATION_VIDEO_VISIT"
                || messageType == "APPOINTMENT_REMINDER_NOTIFICATION_HELLO_PATIENT"
            ) {
                // With a pending appointment reminder, report the arrival for each
                // triggering geofence.
                val triggeringGeofences = geofencingEvent.triggeringGeofences
                // Collects each arrival subscription; the network call runs on the io scheduler
                // and its result is observed on the main thread.
                val disposable = CompositeDisposable()

                triggeringGeofences?.forEach { geofence ->

                    mServiceHelper.notifyArrival(
                        mPreferencesHelper.fetchUserHash(),
                        geofence.requestId,
                        mPreferencesHelper.fetchInstanceToken()
                    )

                    disposable.add(
                        mServiceHelper.notifyArrival(
                            mPreferencesHelper.fetchUserHash(),
                            geofence.requestId,
                            mPreferencesHelper.fetchInstanceToken()
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableCompletableObserver() {
                                override fun onComplete() {
                                }

                                // Failures are only logged, and the arrival is not retried.
                                override fun onError(e: Throwable) {
                                    Log.e(TAG, "onError: ", e)
                                }
                            })
                    )
                }
            } else {
                // The intent is passed on so that showNotification can parse the event again and
                // read the channelName extra.
                showNotification(context, intent)
            }

        } else {
            Log.e(TAG, "invalid type")
        }
    }

    private fun showNotification(context: Context, intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // The file name and key must match those in updateLastNotificationTimestamp; a missing key
        // reads as 0.
        val sharedPrefs =
            context.getSharedPreferences("notification_pref", Context.MODE_PRIVATE)
        val lastNotificationTimestamp =
            sharedPrefs.getLong(KEY_LAST_NOTIFICATIONS, 0)

        // Get the current time
        val currentTime = System.currentTimeMillis()
        // Integer division into whole days: with 0 stored, the result is far above 90, so the
        // first entry always notifies; 89.5 days since the last one gives 89, so nothing is shown.
        val daysSinceLastNotification =
            (currentTime - lastNotificationTimestamp) / (1000 * 60 * 60 * 24)

        // Check if at least MIN_DAYS_BETWEEN_NOTIFICATION days have passed for a new notification
        if (daysSinceLastNotification >= MIN_DAYS_BETWEEN_NOTIFICATION) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            //get Request ID for GEOFENCING
            val suffix = context.getString(R.string.geofence_req_code_notification)
            // The string resource must hold a decimal integer, otherwise parseInt throws.
            val requestCode = Integer.parseInt(suffix)

            // A language must already be stored, otherwise the !! throws; "es" selects Spanish and
            // every other value selects English.
            val languageId = mPreferencesHelper.fetchLanguageId()!!

            val title = if (languageId == "es") {
                "¡Bienvenido a Renrotor Children’s Health"
            } else {
                "Welcome to Renrotor Children's Health"
            }

            val message = if (languageId == "es") {
                "¡Bienvenido a Renrotor! Toca aquí para encontrar mapas e " +
                        "información sobre los servicios del hospital."
            } else {
                "Welcome to Renrotor! Tap here to find maps and information " +
                        "about hospital services."
            }

            val notificationChannelId =
                context.getString(R.string.geofence_notification_channel_id)
            val geofenceDescription = StringBuilder()
            // Builds a JSON payload by hand; if the request id is null, StringBuilder appends the
            // text null.
            geofenceDescription.append("{\"messageType\":\"GEO_FENCE_FOR_HOSPITAL_ENTRY\",")
            // Only the first triggering geofence is described, even when several fired together.
            val locationId = geofencingEvent?.triggeringGeofences?.get(0)?.requestId
            geofenceDescription.append("\"locationID\":\"")
            geofenceDescription.append(locationId)
            geofenceDescription.append("\"}")
            val builder = NotificationUtils.setNotificationData(
                context, requestCode, title, message, notificationChannelId,
                geofenceDescription.toString()
            )

            // Notification channels exist from Android O onward; one is created only when the
            // intent carries a channelName extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = intent.getStringExtra("channelName")
                val channelId =
                    context.getString(R.string.geofence_notification_channel_id)
                val notificationChannel =
                    channelName?.let { NotificationUtils.getNotificationChannel(builder, channelId, it) }
                notificationChannel?.let {
                    notificationManager.createNotificationChannel(
                        it
                    )
                }
            }

            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE, so the value fits an Int:
            // 3,000,000,000 seconds becomes 852,516,353.
            val notificationId = (Date().time / 1000L % Integer.MAX_VALUE).toInt()
            val notification = builder.build()
            notificationManager.notify(notificationId, notification)

            // Log the geofence entry event
            val geoFenceModel: HandleErrorAnalytics = HandleErrorAnalytics(
                "Android",
                "GEO_FENCE_FOR_HOSPITAL_ENTRY is received on Android ",
                Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE,
                geofencingEvent?.triggeringGeofences?.get(0)?.requestId,
                "GeofenceBroadcastReceiver",
                "onReceive()"
            )
            // Records the entry through the error-analytics path, with device details concatenated
            // into a single string.
            mNotificationHelper.loggingErrorAnalytics(geoFenceModel)

            mPreferencesHelper.saveGeoFenceDate("geofenceTriggered")
            // The throttle window restarts only after a notification has actually been posted.
            updateLastNotificationTimestamp(context, currentTime)

        }

    }

    private fun updateLastNotificationTimestamp(context: Context, timestamp: Long) {
        val sharedPrefs =
            context.getSharedPreferences("notification_pref", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.putLong(KEY_LAST_NOTIFICATIONS, timestamp)
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply()
    }
}
