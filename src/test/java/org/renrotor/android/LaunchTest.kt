package org.renrotor.android

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.ui.custom.LinkDispatcherActivity
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.ui.splash.AppDownActivity
import org.renrotor.android.ui.splash.NoInternetActivity
import org.renrotor.android.ui.webview.WebViewActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()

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
    }
}
