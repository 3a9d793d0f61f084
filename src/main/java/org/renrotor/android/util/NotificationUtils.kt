/*
 * Builds a system notification and its channel so that tapping the notification opens
 * WebViewActivity carrying the given payload string. setNotificationData wraps the launch intent
 * in a PendingIntent and returns a Notification.Builder with the title, expandable text, icons and
 * timestamp already set. getNotificationChannel then sets that same builder's channel ID and
 * returns a configured NotificationChannel, which is not registered here. NotificationChannel and
 * setChannelId exist only from API 26, so the second call has to be limited to those versions.
 */
package org.renrotor.android.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import org.renrotor.android.R
import org.renrotor.android.data.notification.NotificationReceiver
import org.renrotor.android.ui.webview.WebViewActivity

object NotificationUtils {

    fun setNotificationData(
        context: Context,
        reqCode: Int,
        title: String?,
        message: String?,
        channelId: String,
        notificationData: String
    ): Notification.Builder {

        // This receiver intent is never sent. It only holds extras that are read back, so the
        // NotificationData read below equals the notificationData parameter.
        val mIntent = Intent(context, NotificationReceiver::class.java)
        mIntent.putExtra("NotificationData", notificationData)
        val messageType = mIntent.getStringExtra("messageType")
        val notificationData = mIntent.getStringExtra("NotificationData")
        val intent = Intent(context.applicationContext, WebViewActivity::class.java)
        intent.putExtra("messageType", messageType)
        intent.putExtra("NotificationData", notificationData)
        // NEW_TASK is needed to start an activity from outside an activity context. CLEAR_TOP
        // removes the activities above an existing WebViewActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Intent equality ignores extras, so reqCode tells PendingIntents apart. With
        // FLAG_UPDATE_CURRENT, two live notifications that share a reqCode both open with the
        // newer payload. API 31 and later require IMMUTABLE or MUTABLE to be stated.
        val pendingIntent = PendingIntent.getActivity(
            context,
            reqCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        // Setup notification
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(
            context,
            channelId
        ) else Notification.Builder(context)
        builder.setContentIntent(pendingIntent)
        builder.setContentTitle(title)
        // BigTextStyle shows the full message when expanded, while setContentText gives the
        // collapsed single line.
        builder.setStyle(Notification.BigTextStyle().bigText(message))
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        builder.setContentText(message)
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.drawable.renrotor_icon_notification)
        builder.setLargeIcon(
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.round_logo_green
            )
        )
        return builder
    }

    fun getNotificationChannel(
        builder: Notification.Builder,
        channelId: String,
        channelName: String
    ): NotificationChannel {
        // Once a channel ID is registered, the system ignores later changes to its importance,
        // lights, sound or vibration, so new settings need a new ID.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(channelId, channelName, importance)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        notificationChannel.enableLights(true)
        notificationChannel.setShowBadge(true)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.enableVibration(true)
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
        // The pattern alternates off and on times in milliseconds, starting with a 100 ms wait and
        // a 200 ms buzz, and lasts 2800 ms in total.
        notificationChannel.vibrationPattern =
            longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        builder.setChannelId(channelId)
        return notificationChannel
    }
}
