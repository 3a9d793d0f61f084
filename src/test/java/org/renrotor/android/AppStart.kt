package org.renrotor.android

import android.os.Looper
import android.webkit.WebView
import java.nio.file.Path
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.ui.webview.WebViewActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendStub

/**
 * The app's start, not a test: Robolectric, as the host, creates RenrotorApp from the manifest
 * and launches the launcher activity against the backend stand-in on this machine, then opens
 * each screen the app starts and prints where the launch ends. -Dbackend.data names another data
 * file for the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val data = System.getProperty("backend.data")?.let { Path.of(it) }
        val backend = BackendStub(data, 0).start()
        System.setProperty("renrotor.api.url", backend.url())
        try {
            val app = RuntimeEnvironment.getApplication()
            startHost(app)
            var activity: android.app.Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            println("Started ${app.javaClass.simpleName}, launched ${activity.javaClass.simpleName}")
            val end = System.currentTimeMillis() + 30_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(app).nextStartedActivity
                if (next == null) {
                    Thread.sleep(50)
                    continue
                }
                val screen = Class.forName(next.component!!.className)
                activity = Robolectric.buildActivity(screen.asSubclass(android.app.Activity::class.java), next).setup().get()
                if (activity is WebViewActivity) break
            }
            val web = activity.findViewById<WebView?>(R.id.webViewPrimary)
            val detail = when {
                web != null -> " loading ${shadowOf(web).lastLoadedUrl}"
                activity.intent.hasExtra("app_down_tag") -> " with tag ${activity.intent.getIntExtra("app_down_tag", -1)}"
                else -> ""
            }
            println("Launch reached: ${activity.javaClass.simpleName}$detail")
        } finally {
            backend.stop()
        }
    }
}
