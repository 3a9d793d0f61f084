/*
 * Drives the app's launch and link entry points under Robolectric and checks which screen each one
 * starts. Each case builds an activity and lets TestBackend.waitFor run the main looper until
 * another activity has been started, then reads that intent from the application shadow. The
 * system-info answer, written with TestBackend.answer before a launch, decides between the web
 * view and the app-down screen with its tag. AppTest puts the default answer back after each test.
 * Link cases go through LinkDispatcherActivity and check the route it passes as the webLoadUrl
 * extra and the username it stores in shared preferences.
 */
package org.renrotor.android

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.ui.custom.LinkDispatcherActivity
import org.renrotor.android.ui.dialog.AppNotFoundDialog
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.ui.splash.AppDownActivity
import org.renrotor.android.ui.splash.NoInternetActivity
import org.renrotor.android.ui.webview.WebViewActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    /**
     * Read on every access, because each test runs in a fresh application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Launches MainActivity and returns the first activity it starts. The start happens on a later
     * looper pass, so without the wait nextStartedActivity could still be null. Reading
     * nextStartedActivity consumes the intent, so a later read returns the next one.
     */
    private fun launch(): Intent {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBackend.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun launchReachesTheWebViewOnTheLoginRoute() {
        val next = launch()
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("login", next.getStringExtra("webLoadUrl"))
        // The launch must have asked for system info with language 0; requests matches by prefix,
        // so any further query text is allowed.
        assertTrue(TestBackend.requests("GET /rest/system/info?preferredLanguage=0").isNotEmpty())
    }

    @Test
    fun backendAnswersChooseTheScreen() {
        // Writes the given body as the whole backend answer, launches, requires the app-down
        // screen and returns its tag, or -1 if the extra is absent.
        fun tagFor(systemInfo: String): Int {
            TestBackend.answer("{$systemInfo}")
            val next = launch()
            assertEquals(AppDownActivity::class.java.name, next.component!!.className)
            return next.getIntExtra("app_down_tag", -1)
        }
        // Tag 1 comes from android appDown true, and tag 0 from a minimum version of 3.146.0.0.
        // Tag 2 comes from an answer with no systemInfo at all. Together with the 3.145 case
        // below, this places the app's version between 3.145 and 3.146.0.0.
        assertEquals(1, tagFor(TestBackend.systemInfo(appDown = true)))
        assertEquals(0, tagFor(TestBackend.systemInfo(minimum = "3.146.0.0")))
        // The body here becomes {"broken": true}, a valid object without systemInfo.
        assertEquals(2, tagFor(""""broken": true"""))

        // A required version below or equal to this one lets the app on; a web-down answer is kept.
        TestBackend.answer("{" + TestBackend.systemInfo(minimum = "3.145", webDown = true) + "}")
        // A minimum of 3.145 is met, so the web view opens even though web appDown is true.
        assertEquals(WebViewActivity::class.java.name, launch().component!!.className)
        // The web-down flag is still written to the renrotor_pref file, mode 0 (private).
        assertTrue(app.getSharedPreferences("renrotor_pref", 0).getBoolean("PREF_KEY_WEB_APP_DOWN", false))
    }

    @Test
    fun withoutNetworkTheNoInternetScreenOpensAndComesBack() {
        // The current network is saved so it can be restored later, and then no active network is
        // reported before the launch.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connected = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val next = launch()
        assertEquals(NoInternetActivity::class.java.name, next.component!!.className)

        // The screen is built from the intent MainActivity produced, so it sees the same extras.
        val screen = Robolectric.buildActivity(NoInternetActivity::class.java, next).setup().get()
        screen.click(R.id.no_internet_btn)
        // The button sends the user to the system wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // While still offline, a connectivity broadcast must start nothing; waitFor { true } just
        // drains the main looper once.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        TestBackend.waitFor { true }
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(cm).setActiveNetworkInfo(connected)
        // After the network is restored, the same broadcast restarts the launch at MainActivity.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        TestBackend.waitFor { true }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * Builds the app-down screen directly with a chosen tag, without going through a launch.
     */
    private fun appDown(tag: Int): AppDownActivity {
        val intent = Intent(app, AppDownActivity::class.java).putExtra("app_down_tag", tag)
        return Robolectric.buildActivity(AppDownActivity::class.java, intent).setup().get()
    }

    /**
     * Reads a TextView's text; the !! fails the test if the id is not in the layout.
     */
    private fun AppDownActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Native graphics mode is what makes drawing the button into a bitmap produce real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun appDownScreenShowsItsTextsAndButtons() {
        val update = appDown(0)
        assertEquals(app.getString(R.string.app_update_title), update.text(R.id.app_down_title))
        assertEquals(app.getString(R.string.app_update_btn), update.text(R.id.app_down_btn))
        // The button is drawn with its own white background, not the theme's navy.
        val button = update.findViewById<android.view.View>(R.id.app_down_btn)!!
        val drawn = android.graphics.Bitmap.createBitmap(button.width, button.height, android.graphics.Bitmap.Config.ARGB_8888)
        button.draw(android.graphics.Canvas(drawn))
        // One pixel is sampled an eighth of the way across at mid-height, for example (50, 50) on
        // a 400 by 100 button, away from the centre.
        assertEquals(app.getColor(R.color.colorWhite), drawn.getPixel(button.width / 8, button.height / 2))
        update.click(R.id.app_down_btn)
        // Tag 0's button opens the store page for the app's own package.
        assertEquals("market://details?id=org.renrotor.android", shadowOf(app).nextStartedActivity.dataString)
        // The not-found link adds AppNotFoundDialog as the only fragment.
        update.click(R.id.app_not_found_text)
        TestBackend.waitFor { true }
        val dialog = update.supportFragmentManager.fragments.single() as AppNotFoundDialog
        // The dialog's OK button dismisses it, and a further looper pass is needed before the
        // fragment list is empty.
        dialog.dialog!!.click(R.id.enable_ok_btn)
        TestBackend.waitFor { true }
        assertTrue(update.supportFragmentManager.fragments.isEmpty())

        val maintenance = appDown(1)
        assertEquals(app.getString(R.string.app_maintenance_body), maintenance.text(R.id.app_down_body))
        maintenance.click(R.id.app_down_btn)
        // Tag 1's button opens the portal's web address instead.
        assertEquals("https://app.healthportal.example", shadowOf(app).nextStartedActivity.dataString)

        val error = appDown(2)
        assertEquals(app.getString(R.string.app_error_title), error.text(R.id.app_down_title))
        error.click(R.id.app_down_btn)
        // Tag 2's button restarts the launch at MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * Opens LinkDispatcherActivity with an ACTION_VIEW intent carrying the link, or no data for
     * null. The dispatcher must already be finishing, and the return is the activity it started,
     * or null when it started none.
     */
    private fun openLink(link: String?): Intent? {
        val intent = Intent(Intent.ACTION_VIEW).setClass(app, LinkDispatcherActivity::class.java)
        if (link != null) intent.data = Uri.parse(link)
        // Only create() runs, so all dispatching must happen in onCreate.
        val dispatcher = Robolectric.buildActivity(LinkDispatcherActivity::class.java, intent).create().get()
        assertTrue(dispatcher.isFinishing)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun deepLinksOpenTheAppOnTheirRoute() {
        // Whatever follows the host, path and query together, becomes the route; both the custom
        // scheme and https are accepted.
        assertEquals("signup?ref=mail", openLink("renrotor-app://app.health-portal.example/signup?ref=mail")!!.getStringExtra("webLoadUrl"))
        assertEquals("forgot-password", openLink("https://app.health-portal.example/forgot-password")!!.getStringExtra("webLoadUrl"))
        assertEquals("appointments?id=7", openLink("https://app.health-portal.example/appointments?id=7")!!.getStringExtra("webLoadUrl"))
        // A deepLink query on home moves onto the login route, so home?deepLink=med becomes
        // login?deepLink=med; the custom scheme's open link does the same.
        assertEquals("login?deepLink=med", openLink("https://app.health-portal.example/home?deepLink=med")!!.getStringExtra("webLoadUrl"))
        assertEquals("login?deepLink=med", openLink("renrotor-app://open?deepLink=med")!!.getStringExtra("webLoadUrl"))
        // An opaque custom-scheme link with no host or path falls back to plain login.
        assertEquals("login", openLink("renrotor-app:home")!!.getStringExtra("webLoadUrl"))

        // A login link that carries a username goes to MainActivity instead of the web view. The
        // username is stored decoded, with %40 turned into @, and without the extra x parameter.
        val login = openLink("https://app.health-portal.example/login?username=ana%40mail.example&x=1")!!
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertEquals("ana@mail.example", app.getSharedPreferences("renrotor_pref", 0).getString("PREF_KEY_USERNAME", null))
        // A second login link overwrites the stored username.
        openLink("https://app.health-portal.example/login?username=omar.f")
        assertEquals("omar.f", app.getSharedPreferences("renrotor_pref", 0).getString("PREF_KEY_USERNAME", null))

        // With no data, or with another host, nothing is started.
        assertNull(openLink(null))
        assertNull(openLink("https://other.example/login"))
    }
}
