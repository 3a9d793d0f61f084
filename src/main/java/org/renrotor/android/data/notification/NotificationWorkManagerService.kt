/*
 * Runs the notification work enqueued by NotificationService. startWork first checks that a gcm id
 * is saved in preferences. If one is, it reads the input data and either refreshes medication
 * alerts for MEDICATION_ALERTS_UPDATED or posts a notification for every other type. If none is
 * saved, it only logs the event through splunkLogging. Both paths complete the returned future
 * with success.
 */
package org.renrotor.android.data.notification

import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.prefs.PreferencesHelper

class NotificationWorkManagerService (appContext: Context, private val params: WorkerParameters) : ListenableWorker(appContext, params), KoinComponent {
    private val mNotificationHelper : NotificationHelper by inject()
    private val mPreferencesHelper : PreferencesHelper by inject()

    /**
     * CallbackToFutureAdapter.getFuture runs each block at once on the thread that calls
     * startWork, so the helper calls are made before the future is returned.
     */
    override fun startWork(): ListenableFuture<Result> {

        // The id comes from preferences, not from the input data, so it holds whatever
        // NotificationService saved last rather than necessarily this request's id.
        val gcmId = mPreferencesHelper.fetchGcmId()!!
        return if (gcmId.isNotEmpty()) {
            CallbackToFutureAdapter.getFuture { completer ->
                val data  = params.inputData
                val notificationData = data.getString("NotificationData")
                val messageType = data.getString("messageType")
                val alertTitle = data.getString("alertTitle")
                val alertMessage = data.getString("alertMessage")

                // A missing messageType, or one matching no constant, falls to else.
                when(NotificationType.values().find { it.name == messageType }) {
                    NotificationType.MEDICATION_ALERTS_UPDATED -> {
                        // NotificationService puts these keys into the Bundle only after checking
                        // that both values are non-blank, though they are typed as nullable here.
                        val userHash: String? = data.getString("PREF_KEY_USER_HASH")
                        val instanceToken: String? = data.getString("PREF_KEY_INSTANCE_TOKEN")
                        mNotificationHelper.setLocalMedNotifications(userHash, instanceToken)
                    }

                    else -> {
                        // Title, message and JSON payload are each null when the incoming message
                        // lacked that key, and they are passed on unchanged.
                        mNotificationHelper.notifyAllNotifications(alertTitle, alertMessage, notificationData)
                    }
                }
                // The work ends once its notification is posted or its refresh is asked for.
                completer.set(Result.success())
            }
        } else {
           CallbackToFutureAdapter.getFuture{ completer ->
               splunkLogging()
               completer.set(Result.success())
            }

        }
    }

    private fun splunkLogging(){
        val messageType = mPreferencesHelper.fetchMessageType()
        val gcmId = mPreferencesHelper.fetchGcmId()
        val patientId = params.inputData.getString("patientId")
        val error = "$messageType is received on Android $gcmId$patientId"
        val deviceId = Settings.Secure.getString(
                applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        val device = deviceId + Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE
        // The event name, class name and method name fill the same HandleErrorAnalytics slots that
        // NotificationService fills with its status text and its own names.
        val eventName = "Triggered Notification with same GcmId "
        val className = "NotificationWorkManagerService"
        val methodName = "startWork()"

        val handleErrorAnalytics = HandleErrorAnalytics("INFO", error, device, eventName, className, methodName)
        mNotificationHelper.loggingErrorAnalytics(handleErrorAnalytics)
    }
}
