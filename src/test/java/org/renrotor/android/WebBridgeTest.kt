package org.renrotor.android

import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.ui.webview.WebViewJavaScriptInterface
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest : AppTest() {
    private lateinit var controller: ActivityController<WebViewActivity>
    private val activity get() = controller.get()
    private val web get() = activity.findViewById<WebView>(R.id.webViewPrimary)
    private val bridge get() = shadowOf(web).getJavascriptInterface("mobile") as WebViewJavaScriptInterface
    private val prefs get() = activity.getSharedPreferences("renrotor_pref", 0)

    @Before
    fun open() {
        TestKeyStore.install()
        hostBoundServices(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("webLoadUrl", "login")
        controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    /** The last answer the app gave the page, as (action id, data). */
    private fun lastReverse(): Pair<String, String> {
        TestBackend.waitFor { true }
        val js = shadowOf(web).lastEvaluatedJavascript
        val m = Regex("""reverseAction\((\d+), "(.*)"\);$""").find(js)!!
        return m.groupValues[1] to org.json.JSONArray("[\"" + m.groupValues[2] + "\"]").getString(0)
    }

    @Test
    fun loadsTheRouteAndRegistersTheBridge() {
        assertEquals("https://app.portal.example/login", shadowOf(web).lastLoadedUrl)
        bridge.action(3, """{"url":"/dashboard?tab=2"}""")
        assertEquals("/dashboard?tab=2", prefs.getString("PREF_KEY_URL", null))
    }

    @Test
    fun versionNumberContentCardAnswersThePage() {
        bridge.action(8, """{"contentId":8}""")
        val (id, data) = lastReverse()
        assertEquals("7", id)
        assertTrue(data, data.contains("\"html\":\"A145.0.0\"") && data.contains("\"contentId\":8"))
    }
}
