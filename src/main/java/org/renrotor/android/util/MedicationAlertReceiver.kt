/*
 * Posts a medication reminder notification built from the broadcast's extras, then logs an
 * analytics record that the reminder arrived. When the stored language id is "es", the title and
 * message are fixed Spanish text; otherwise they come from the extras. The notification uses the
 * default channel id, and on Android O and later the channel is created when a channelName extra
 * is present. The notification is posted under the alertId extra.
 */
package org.renrotor.android.util

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.renrotor.android.R
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.notification.NotificationHelper
import org.renrotor.android.data.prefs.PreferencesHelper

class MedicationAlertReceiver  : BroadcastReceiver(), KoinComponent {

    private val mNotificationHelper: NotificationHelper by inject()
    private val mPreferencesHelper: PreferencesHelper by inject()

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var alertTitle: String
        var alertMessage: String
        // A missing alertId becomes -1. Because this value is also the notification id, reminders
        // sharing an id replace one another.
        val alertId = intent.getIntExtra("alertId", -1)
        val patientName = intent.getStringExtra("patientName")
        // The stored language id must be non-null. When it is "es", patientName must be non-null
        // too. For example, "Ana" gives a message naming Ana, while an empty name gives the
        // generic "tu" message.
        if (mPreferencesHelper.fetchLanguageId()!! == "es" && patientName!!.isNotEmpty()) {
            alertTitle = "Recordatorio de medicamento"
            alertMessage = "Es hora del medicamento de $patientName"
        } else if (mPreferencesHelper.fetchLanguageId()!! == "es" && patientName!!.isEmpty()) {
            alertTitle = "Recordatorio de medicamento"
            alertMessage = "Es hora de tu medicamento"
        } else {
            // For other languages a missing extra becomes the text "null" through toString.
            alertTitle = intent.getStringExtra("alertTitle").toString()
            alertMessage = intent.getStringExtra("alertMessage").toString()
        }
        val channelName = intent.getStringExtra("channelName")
        val patientId = intent.getStringExtra("patientId")
        // Builds the data payload by plain concatenation, so a missing patientId is written as the
        // text null inside the quotes.
        val dataJson = "{\"messageType\":\"MEDICINE_REMINDER\"," + "\"patientId\":\"" + patientId + "\"}"
        val notificationBuilder = NotificationUtils.setNotificationData(context, alertId, alertTitle, alertMessage,
                context.getString(R.string.default_notification_channel_id), dataJson)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Before Android O no channel is created. On later versions a channel is created only
            // when channelName is present.
            val notificationChannel =  channelName?.let { NotificationUtils.getNotificationChannel(notificationBuilder, context.getString(R.string.default_notification_channel_id), it) }
            if (notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
        val notification = notificationBuilder.build()
        notificationManager.notify(alertId, notification)

        // The device field joins manufacturer, model and release with no separator, and the
        // message includes the stored GCM id.
        val errorAnalytics = HandleErrorAnalytics("Android", "MEDICINE_REMINDER is received on Android " + mPreferencesHelper.fetchGcmId(),
                Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE, "" ,
                "MedicationAlertReceiver", "onReceive()")
        mNotificationHelper.loggingErrorAnalytics((errorAnalytics))

    }

}
