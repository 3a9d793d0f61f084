/*
 * Checks the app's location features: an appointment fence set up from a push, a hospital-entry
 * welcome, and driving detection answered to the web page. Before each case, location and GPS are
 * switched on and the user hash, instance token and language are stored in shared preferences.
 * moveTo feeds GPS fixes through the LocationManager shadow and drains the looper. The tests then
 * wait for requests recorded by TestBackend, for notifications, or for scripts recorded by
 * RecordingWebView. Permissions are granted per test, and leaving one out is a case of its own.
 */
package org.renrotor.android

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.webkit.WebView
import com.google.android.gms.awareness.fence.DetectedActivityFence
import com.google.android.gms.awareness.fence.FenceClient
import com.google.firebase.messaging.FirebaseMessagingService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.data.notification.NotificationService
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.ui.webview.WebViewJavaScriptInterface
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class LocationTest : AppTest() {
    /**
     * Cast to RenrotorApp on every read, since each test gets a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RenrotorApp
    private val prefs get() = app.getSharedPreferences("renrotor_pref", 0)
    private val locations get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * The notification shadow lists everything the app has posted during this test.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun deviceLocation() {
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // commit writes synchronously, so the values are stored before the test goes on.
        prefs.edit().putString("PREF_KEY_USER_HASH", "hash-1").putString("PREF_KEY_INSTANCE_TOKEN", "token-1")
            .putString("PREF_KEY_SAVE_LANGUAGE_ID", "en").commit()
    }

    /**
     * Delivers one GPS fix stamped with the current time, then drains the main looper so location
     * listeners run.
     */
    private fun moveTo(latitude: Double, longitude: Double) {
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        TestBackend.waitFor { true }
    }

    /**
     * Delivers an appointment reminder push carrying the appointment's coordinates and the
     * location id loc-9, the way the messaging service receives a message.
     */
    private fun appointmentPush() {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("messageType", "APPOINTMENT_REMINDER_NOTIFICATION").putExtra("alertTitle", "Appointment")
            .putExtra("latitude", "39.7786").putExtra("longitude", "-75.5563").putExtra("aptLocId", "loc-9")
        Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun arrivingForAnAppointmentIsReportedToTheBackend() {
        // Only fine location is granted, which is enough for the appointment fence to report
        // arrival.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        appointmentPush()
        // A fix about 10 km from the appointment point must report nothing yet.
        moveTo(39.70, -75.50)
        assertTrue(TestBackend.requests("GET /rest/locations/arrived").isEmpty())
        // This fix is about 50 m away (0.0004 degrees north, 0.0003 degrees east) and must trigger
        // the arrival report.
        moveTo(39.7790, -75.5560)
        TestBackend.waitFor { TestBackend.requests("GET /rest/locations/arrived").isNotEmpty() }
        // The report carries the stored hash and token together with the push's aptLocId, and it
        // is sent only once.
        assertEquals(listOf("GET /rest/locations/arrived?hash=hash-1&location=loc-9&token=token-1"),
            TestBackend.requests("GET /rest/locations/arrived"))
    }

    @Test
    fun withoutLocationPermissionNoGeofenceIsRegistered() {
        // No location permission is granted, so the same arrival must not be reported.
        appointmentPush()
        moveTo(39.7790, -75.5560)
        // A negative result can't be awaited, so real time passes first to let any work on other
        // threads finish before the check.
        Thread.sleep(300)
        TestBackend.waitFor { true }
        assertTrue(TestBackend.requests("GET /rest/locations/arrived").isEmpty())
    }

    @Test
    fun enteringAHospitalPostsTheWelcomeAtMostOnceIn90Days() {
        // Background location is granted as well, and backgroundLocation() must return true before
        // hospital entry is expected to work.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        prefs.edit().putString("PREF_KEY_MESSAGE_TYPE", "CARE_TEAM_MESSAGE").commit()
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("webLoadUrl", "dashboard")).setup().get()
        assertTrue(activity.backgroundLocation())

        moveTo(39.7786551, -75.55632729999999)
        TestBackend.waitFor { notifications.allNotifications.isNotEmpty() }
        val welcome = notifications.allNotifications.single()
        // The welcome appears as one notification and is logged to the backend with
        // GEO_FENCE_FOR_HOSPITAL_ENTRY.
        assertEquals("Welcome to Renrotor Children's Health", welcome.extras.getString("android.title"))
        TestBackend.waitFor { TestBackend.requests("POST /rest/logger/client/userHash").any { it.contains("GEO_FENCE_FOR_HOSPITAL_ENTRY") } }

        // Leaving and coming back the next day posts nothing new.
        moveTo(30.0, -70.0)
        // One day on the looper clock is still inside the 90-day window, so re-entering posts no
        // second welcome.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        moveTo(39.7786551, -75.55632729999999)
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun drivingDetectionAnswersThePage() {
        // Activity recognition permission lets the page's request read the detected activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("webLoadUrl", "dashboard")).setup().get()
        val web = activity.findViewById<WebView>(R.id.webViewPrimary)!!
        // The bridge is the object the activity registered on the web view under the name mobile.
        val bridge = shadowOf(web).getJavascriptInterface("mobile") as WebViewJavaScriptInterface

        // With the vehicle activity set, action 38 is answered as reverse action 17 with YES, and
        // the result is logged as IN_VEHICLE_Awareness.
        FenceClient.setDetectedActivity(app, DetectedActivityFence.IN_VEHICLE)
        bridge.action(38, "{}")
        TestBackend.waitFor { web.reverseActions().any { it.first == "17" } }
        assertEquals("17" to "YES", web.reverseActions().last { it.first == "17" })
        TestBackend.waitFor { TestBackend.requests("POST /rest/logger/client/userHash").any { it.contains("IN_VEHICLE_Awareness") } }

        // Type 3 is set next. After 11 seconds on the looper clock, a repeat call is answered NO,
        // and by then at least three answers for 17 have been recorded.
        FenceClient.setDetectedActivity(app, 3)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        bridge.action(38, "{}")
        TestBackend.waitFor { web.reverseActions().count { it.first == "17" } >= 3 }
        assertEquals("17" to "NO", web.reverseActions().last { it.first == "17" })
    }
}
