/*
 * Checks how pushes delivered to NotificationService are stored, logged, shown and acted on. It
 * also covers the alarm-driven medication reminder and the token hand-off at launch. push builds
 * the messaging intent and runs the service once per message. The test then waits on the main
 * looper for the effects: preference values, requests recorded by TestBackend, and notifications
 * and broadcasts seen through the shadows. Taps and alarms are replayed from the saved intent of a
 * notification's PendingIntent or by sending an alarm's operation.
 */
package org.renrotor.android

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.data.notification.NotificationReceiver
import org.renrotor.android.data.notification.NotificationService
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.ui.webview.WebViewActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowPendingIntent

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication() as RenrotorApp
    private val prefs get() = app.getSharedPreferences("renrotor_pref", 0)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** A push as Android delivers it to the app's messaging service. */
    private fun push(vararg data: Pair<String, String>) {
        // Every push gets the same message id, and each data pair becomes a string extra, as in a
        // message payload.
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("google.message_id", "msg-1")
        data.forEach { (k, v) -> intent.putExtra(k, v) }
        // create followed by startCommand delivers the intent as one start of the service.
        Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aCareTeamPushIsStoredLoggedAndShownByItsWork() {
        push("messageType" to "CARE_TEAM_MESSAGE", "alertTitle" to "New message", "alertMessage" to "Your care team wrote")
        // The type and the raw payload are checked without waiting, so they are saved during the
        // start itself; the log request and the notification come later.
        assertEquals("CARE_TEAM_MESSAGE", prefs.getString("PREF_KEY_MESSAGE_TYPE", null))
        assertTrue(prefs.getString("PREF_KEY_PUSH_NOTIFICATION_DATA", "")!!.contains("Your care team wrote"))
        TestBackend.waitFor { TestBackend.requests("POST /rest/logger/client/userHash").any { it.contains("CARE_TEAM_MESSAGE is received") } }
        TestBackend.waitFor { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        assertEquals("New message", shown.extras.getString("android.title"))
        // The notification is posted on the default channel.
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.channelId)

        // Tapping it opens the web view with the push's data, which reaches the page.
        val tap = shadowOf(shown.contentIntent).savedIntent
        // The tap's saved intent opens the web view.
        assertEquals(WebViewActivity::class.java.name, tap.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, tap).setup().get()
            .findViewById<WebView>(R.id.webViewPrimary)!!
        // Finishing the page load at 100 percent is what sends the stored push data to the page as
        // reverse action 5.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        TestBackend.waitFor { true }
        // single fails unless action 5 was sent exactly once.
        val sent = web.reverseActions().single { it.first == "5" }.second
        assertTrue(sent, sent.contains("Your care team wrote"))
    }

    @Test
    fun otherPushTypesTakeTheirOwnPath() {
        push("messageType" to "UNREAD_MESSAGES_COUNT")
        // An unread-count push sends the unread_messages_intent broadcast.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "unread_messages_intent" })

        // A type the app does not know yet is still shown, by the work of the other types.
        push("messageType" to "SOMETHING_NEW", "alertTitle" to "News")
        // An unknown type is still saved as the message type.
        assertEquals("SOMETHING_NEW", prefs.getString("PREF_KEY_MESSAGE_TYPE", null))
        TestBackend.waitFor { notifications.allNotifications.any { it.extras.getString("android.title") == "News" } }
    }

    @Test
    fun medicationPushRefreshesTheAlarmsAndAnAlarmPostsTheReminder() {
        // Exact alarms are allowed so the app is able to schedule them.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Alert id 5 is stored first, so the refresh can be seen replacing it.
        prefs.edit().putString("PREF_KEY_USER_HASH", "hash-1").putString("PREF_KEY_INSTANCE_TOKEN", "token-1")
            .putStringSet("PREF_KEY_MED_SHELF_ALERT_IDS", setOf("5")).putString("PREF_KEY_SAVE_LANGUAGE_ID", "en").commit()
        push("messageType" to "MEDICATION_ALERTS_UPDATED")
        // In DEFAULT, hash-1 has alert 11 at 08:00 (enabled) and alert 12 at 20:00 (disabled).
        // Both ids are stored, but only one alarm exists, set for 08:00.
        TestBackend.waitFor { prefs.getStringSet("PREF_KEY_MED_SHELF_ALERT_IDS", null) == setOf("11", "12") }
        assertTrue(TestBackend.requests("GET /rest/medshelf/alerts/hash/hash-1?deviceToken=token-1").isNotEmpty())
        val alarm = alarms.scheduledAlarms.single()
        val fire = java.util.Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(8 to 0, fire[java.util.Calendar.HOUR_OF_DAY] to fire[java.util.Calendar.MINUTE])
        // The trigger lies in the future, which rules out an 08:00 that has already passed today.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        // Firing the alarm's PendingIntent posts the reminder with the patient name Ana from the
        // alerts answer.
        alarm.operation!!.send()
        TestBackend.waitFor { notifications.allNotifications.isNotEmpty() }
        val reminder = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.medicine_reminder_title), reminder.extras.getString("android.title"))
        assertEquals(app.getString(R.string.medicine_reminder_description, "Ana"), reminder.extras.getString("android.text"))
        TestBackend.waitFor { TestBackend.requests("POST /rest/logger/client/userHash").any { it.contains("MEDICINE_REMINDER") } }

        // In Spanish the reminder is written by the receiver itself.
        prefs.edit().putString("PREF_KEY_SAVE_LANGUAGE_ID", "es").commit()
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Notifications were cleared before this firing, so single sees only the Spanish reminder,
        // whose text is not the string resource.
        alarm.operation!!.send()
        TestBackend.waitFor { notifications.allNotifications.isNotEmpty() }
        assertEquals("Es hora del medicamento de Ana", notifications.allNotifications.single().extras.getString("android.text"))
    }

    @Test
    fun launchAsksForTheTokenAndTheServiceStoresIt() {
        // Launching asks for a messaging token, and the wait ends once the token is saved.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBackend.waitFor { prefs.getString("PREF_KEY_INSTANCE_TOKEN", "")!!.isNotEmpty() }
        val token = prefs.getString("PREF_KEY_INSTANCE_TOKEN", "")
        // Scans the started services for the one carrying a token extra; first throws if none has
        // it.
        val issued = generateSequence { shadowOf(app).nextStartedService }.first { it.hasExtra("token") }
        assertEquals(token, issued.getStringExtra("token"))
        // The saved token is cleared and the same intent is replayed into the service, which must
        // store the token again.
        prefs.edit().putString("PREF_KEY_INSTANCE_TOKEN", "").commit()
        Robolectric.buildService(NotificationService::class.java, issued).create().startCommand(0, 1)
        assertEquals(token, prefs.getString("PREF_KEY_INSTANCE_TOKEN", ""))
    }

    @Test
    fun notificationReceiverOpensTheWebViewWhileTheAppIsOpen() {
        // The receiver opens the web view and passes NotificationData through unchanged.
        val intent = Intent(app, NotificationReceiver::class.java).putExtra("NotificationData", "{\"a\":1}").putExtra("messageType", "NEW_LETTER")
        app.sendBroadcast(intent)
        TestBackend.waitFor { true }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, open.component!!.className)
        assertEquals("{\"a\":1}", open.getStringExtra("NotificationData"))
    }
}
