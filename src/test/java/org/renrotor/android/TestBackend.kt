package org.renrotor.android

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import java.nio.file.Files
import java.nio.file.Path
import org.junit.After
import org.koin.core.context.stopKoin
import org.renrotor.android.ui.bluetooth.BluetoothLeService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendStub

/**
 * The backend stand-in for the tests: started once, answering from a data file each test may
 * rewrite. The app is pointed at it before its Retrofit client is first built.
 */
object TestBackend {
    private val dataFile: Path = Files.createTempFile("backend", ".json")
    val stub: BackendStub = BackendStub(dataFile, 0).start()

    fun answer(json: String) {
        Files.writeString(dataFile, json)
    }

    fun systemInfo(minimum: String = "3.100.0.0", appDown: Boolean = false, webDown: Boolean = false) =
        """"systemInfo": {"en": {"android": {"minimumSupportedVersion": "$minimum", "showMessageForVersionBelow": "3.146.0.0",
            "message": "New features", "appDown": $appDown}, "supportPhoneNumbers": [], "web": {"appDown": $webDown}}}"""

    val DEFAULT = "{" + systemInfo() + """, "medicationAlerts": {"hash-1": [{"patientId": "p1", "patientName": "Ana",
        "medications": [{"medInternalId": "m1", "alerts": [{"id": 11, "doseAlertTime": "08:00", "isEnabled": true},
        {"id": 12, "doseAlertTime": "20:00", "isEnabled": false}]}]}]}}"""

    init {
        answer(DEFAULT)
        System.setProperty("renrotor.api.url", stub.url())
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun requests(prefix: String) = stub.requests().filter { it.startsWith(prefix) }
}

/** Each test gets a fresh application, so the Koin it started is stopped after it. */
abstract class AppTest {
    init {
        TestBackend.stub
    }

    @org.junit.Before
    fun startHost() {
        startHost(org.robolectric.RuntimeEnvironment.getApplication())
    }

    @After
    fun stopApp() {
        stopKoin()
        java.util.Locale.setDefault(java.util.Locale.US)
        TestBackend.answer(TestBackend.DEFAULT)
    }
}

/**
 * The host's part that Robolectric leaves out: the manifest's content providers start with the
 * app (the libraries' initializers among them), and binding to the app's own bound service creates
 * it and hands its binder over.
 */
fun startHost(app: Application): BluetoothLeService {
    // Each test's app is a new process, but ProcessLifecycleOwner is a static: its counts start over.
    val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
    for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
    (owner.lifecycle as androidx.lifecycle.LifecycleRegistry).currentState = androidx.lifecycle.Lifecycle.State.CREATED
    // So is FileProvider's cache of roots, which holds the previous test's folders.
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
    // The FileProvider is left to Robolectric, which creates it when a URI first needs it.
    for (provider in info.providers.orEmpty().filter { it.name != "androidx.core.content.FileProvider" }) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(provider.name) as Class<android.content.ContentProvider>, provider.authority)
    }
    val intent = Intent(app, BluetoothLeService::class.java)
    val service = Robolectric.buildService(BluetoothLeService::class.java, intent).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, BluetoothLeService::class.java), service.onBind(intent))
    return service
}

fun android.app.Activity.click(id: Int) = findViewById<android.view.View>(id)!!.performClick()

fun android.app.Dialog.click(id: Int) = findViewById<android.view.View>(id)!!.performClick()

/** Robolectric's web view, keeping every script the app evaluates in it, not just the last. */
@org.robolectric.annotation.Implements(android.webkit.WebView::class)
class RecordingWebView : org.robolectric.shadows.ShadowWebView() {
    val scripts = mutableListOf<String>()

    @org.robolectric.annotation.Implementation
    override fun evaluateJavascript(script: String, callback: android.webkit.ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }
}

/** Each answer the app gave the page through the bridge, as (action id, data). */
fun android.webkit.WebView.reverseActions(): List<Pair<String, String>> =
    org.robolectric.shadow.api.Shadow.extract<RecordingWebView>(this).scripts.mapNotNull { js ->
        Regex("""reverseAction\((\d+), "(.*)"\);$""").find(js)?.let {
            it.groupValues[1] to org.json.JSONArray("[\"" + it.groupValues[2] + "\"]").getString(0)
        }
    }
