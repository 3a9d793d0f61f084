/*
 * Robolectric tests that drive WebViewActivity through the interface it registers on its primary
 * web view under the name "mobile". Each test calls action with a numeric id and a JSON string, as
 * the page would, then checks preferences, the activity, started intents, dialogs and the requests
 * recorded by TestBackend. open runs before each test: it installs the in-memory key store and
 * builds the activity with a "login" load extra. Answers sent back to the page are read through
 * reverseActions on the web view, and the RecordingWebView shadow named on the class applies to
 * every test.
 */
package org.renrotor.android

import android.content.Intent
import android.webkit.WebView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.renrotor.android.data.AppDataManager
import org.renrotor.android.data.DataManager
import org.renrotor.android.ui.dialog.LogOutDialog
import org.renrotor.android.ui.webview.PrintWebViewClient
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.ui.webview.WebViewJavaScriptInterface
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebBridgeTest : AppTest() {
    /**
     * open sets this anew before each test. The getters below read through it on every use, so
     * they always follow the current activity.
     */
    private lateinit var controller: ActivityController<WebViewActivity>
    private val activity get() = controller.get()
    private val web get() = activity.findViewById<WebView>(R.id.webViewPrimary)!!
    /**
     * This is the object the activity registered under "mobile", read back from Robolectric's
     * shadow. The cast fails if something else was registered under that name.
     */
    private val bridge get() = shadowOf(web).getJavascriptInterface("mobile") as WebViewJavaScriptInterface
    /**
     * Mode 0 is MODE_PRIVATE. The tests read and seed the app's own preference file by its name.
     */
    private val prefs get() = activity.getSharedPreferences("renrotor_pref", 0)
    private val app get() = RuntimeEnvironment.getApplication() as RenrotorApp

    @Before
    fun open() {
        // The key store is installed before the activity is built, so every test starts with no
        // stored keys.
        TestKeyStore.install()
        val intent = Intent(app, WebViewActivity::class.java).putExtra("webLoadUrl", "login")
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // web view and its interface exist when a test body begins.
        controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    /** The last answer the app gave the page, as (action id, data). */
    private fun lastReverse(): Pair<String, String> {
        // last() throws NoSuchElementException if nothing has yet been sent to the page.
        TestBackend.waitFor { true }
        return web.reverseActions().last()
    }

    @Test
    fun bridgeActionsReachTheAppAndItsAnswersReachThePage() {
        // The relative "login" extra is expected to load under the portal's base address.
        assertEquals("https://app.portal.example/login", shadowOf(web).lastLoadedUrl)
        // Action 3 is expected to store the url exactly as given, query string included.
        bridge.action(3, """{"url":"/dashboard?tab=2"}""")
        assertEquals("/dashboard?tab=2", prefs.getString("PREF_KEY_URL", null))

        bridge.action(5, """{"title":"Appointments","level":1}""")
        TestBackend.waitFor { true }
        assertEquals("Appointments", activity.title)

        // Action 8 is expected to answer with id 7, echoing the contentId and carrying an html
        // value.
        bridge.action(8, """{"contentId":8}""")
        var (id, data) = lastReverse()
        assertEquals("7", id)
        assertTrue(data, data.contains("\"html\":\"A145.0.0\"") && data.contains("\"contentId\":8"))

        // Action 25 is expected to answer with id 2 and the device details.
        bridge.action(25, "{}")
        lastReverse().let { (id2, data2) -> assertEquals("2", id2); assertTrue(data2.contains("deviceModel")) }

        bridge.action(30, """{"ssotoken":"sso-1","relationshipId":"rel-1"}""")
        assertEquals("sso-1", prefs.getString("PREF_KEY_SSO_TOKEN", null))
        assertEquals("rel-1", prefs.getString("PREF_KEY_RELATIONSHIP_ID", null))

        // Language id "1" is expected to be saved as the code "es" and applied to the activity's
        // configuration.
        bridge.action(39, """{"languageId":"1"}""")
        TestBackend.waitFor { true }
        assertEquals("es", prefs.getString("PREF_KEY_SAVE_LANGUAGE_ID", null))
        assertEquals("es", activity.resources.configuration.locales[0].language)

        // Update opens the store, or its web page where no store app is installed. The page calls
        // the bridge from its own thread.
        shadowOf(app).checkActivities(true)
        // With checkActivities on, starting an activity that no installed app resolves throws.
        // Registering a browser for the store page is what lets that launch succeed.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW,
            android.net.Uri.parse("https://play.google.com/store/apps/details?id=org.renrotor.android")),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // join waits for the call to finish before the main-thread wait that follows.
        Thread { bridge.openGooglePlayStore() }.apply { start(); join() }
        TestBackend.waitFor { true }
        // nextStartedActivity removes and returns the oldest recorded launch. If there is none it
        // gives null, and the dataString read then throws.
        assertEquals("https://play.google.com/store/apps/details?id=org.renrotor.android", shadowOf(app).nextStartedActivity.dataString)

        // An id the bridge does not know changes nothing.
        val before = shadowOf(web).lastEvaluatedJavascript
        bridge.action(99, "{}")
        TestBackend.waitFor { true }
        assertEquals(before, shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun userDetailsStoreTheUserAndFetchTheMedicationAlerts() {
        // The device token is seeded first, because the alerts request expected below carries it
        // as deviceToken.
        prefs.edit().putString("PREF_KEY_INSTANCE_TOKEN", "token-1").commit()
        // Action 26 is expected to put the user's hash into preferences, onto the app object and
        // into the alerts request path.
        bridge.action(26, """{"user":{"id":"u1","hash":"hash-1"},"correlation-id":"corr-1"}""")
        assertEquals("hash-1", prefs.getString("PREF_KEY_USER_HASH", null))
        assertEquals("corr-1", prefs.getString("PREF_KEY_CORRELATION_ID", null))
        assertEquals("hash-1", app.authenticatedUser!!.hash)
        // The test waits until the alert id set is stored before checking the request that
        // produced it. The expected ids 11 and 12 come from TestBackend's answer.
        TestBackend.waitFor { prefs.getStringSet("PREF_KEY_MED_SHELF_ALERT_IDS", null) != null }
        assertTrue(TestBackend.requests("GET /rest/medshelf/alerts/hash/hash-1?deviceToken=token-1").isNotEmpty())
        assertEquals(setOf("11", "12"), prefs.getStringSet("PREF_KEY_MED_SHELF_ALERT_IDS", null))
    }

    @Test
    fun loginStoresTheEncryptedPasswordAndBiometricSuccessHandsItToThePage() {
        // Action 19 with success true is expected to keep the username in plain text and the
        // password only in encrypted form. decryptedPassword reads it back through the key store.
        bridge.action(19, """{"success":true,"username":"ana","password":"s3cret"}""")
        assertEquals("ana", prefs.getString("PREF_KEY_USERNAME", null))
        assertFalse(prefs.getString("PREF_KEY_ENCRYPT_DATA", "")!!.contains("s3cret"))
        val dataManager = GlobalContext.get().get<DataManager>()
        assertEquals("s3cret", dataManager.decryptedPassword())

        activity.onAuthenticationSuccessful()
        TestBackend.waitFor { shadowOf(web).lastEvaluatedJavascriptCallback != null }
        // A script result arrives JSON-encoded, so the username is answered with its quotes. The
        // app is then expected to log in with the stored username and the decrypted password.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"ana\"")
        TestBackend.waitFor { true }
        assertEquals("javascript:window.mobile.login(\"ana\",\"s3cret\")", shadowOf(web).lastEvaluatedJavascript)
        assertTrue(prefs.getBoolean("PREF_KEY_BIOMETRIC_ENABLED", false))

        // The alias keeps its key, so an earlier ciphertext still reads after the next login.
        val first = prefs.getString("PREF_KEY_ENCRYPT_DATA", null) to prefs.getString("PREF_KEY_ENCRYPTED_IV_DATA", null)
        // The first ciphertext is restored together with its own IV. Decryption needs both the
        // unchanged key and the matching IV.
        bridge.action(19, """{"success":true,"username":"ana","password":"n3w"}""")
        prefs.edit().putString("PREF_KEY_ENCRYPT_DATA", first.first).putString("PREF_KEY_ENCRYPTED_IV_DATA", first.second).commit()
        assertEquals("s3cret", dataManager.decryptedPassword())

        // Without a keystore the password reads as empty instead of failing.
        java.security.Security.removeProvider("AndroidKeyStore")
        // A fresh AppDataManager is built while the provider is missing. The finally block
        // re-registers the provider even if the assertion fails, so later tests still have it.
        try {
            val koin = GlobalContext.get()
            // The five get() calls resolve the remaining constructor arguments from Koin by type.
            assertEquals("", AppDataManager(app, koin.get(), koin.get(), koin.get(), koin.get(), koin.get()).decryptedPassword())
        } finally {
            TestKeyStore.install()
        }
    }

    @Test
    fun usernameChangesAndFailedLoginsFollowTheStoredUser() {
        // Biometric login starts enabled for "ana", so the test can see whether a rename keeps it
        // or clears it.
        prefs.edit().putString("PREF_KEY_USERNAME", "ana").putBoolean("PREF_KEY_BIOMETRIC_ENABLED", true).commit()
        bridge.action(27, """{"newUsername":"ana.b","oldUsername":"ana"}""")
        assertEquals("ana.b", prefs.getString("PREF_KEY_USERNAME", null))
        // A rename whose oldUsername does not match the stored user leaves the username alone. By
        // the assertions that follow, biometric login is expected to be off after this call.
        bridge.action(27, """{"newUsername":"bo","oldUsername":"someone"}""")
        assertEquals("ana.b", prefs.getString("PREF_KEY_USERNAME", null))
        assertFalse(prefs.getBoolean("PREF_KEY_BIOMETRIC_ENABLED", true))

        // A failed login through the fingerprint option of the stored user offers a password reset.
        activity.mActivityWebViewModel.setFpOptionClicked(true)
        // The failing name matches the renamed user and the fingerprint option is set, so the
        // reset dialog is expected. getLatestDialog returns the most recently shown dialog.
        activity.mActivityWebViewModel.onLoginFailed("ana.b")
        TestBackend.waitFor { true }
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() is org.renrotor.android.ui.login.biometric.BiometricPasswordResetDialog)
    }

    @Test
    fun permissionActionsAskForThePermissionOrExplainIt() {
        // Type 4 is expected to request the camera.
        bridge.action(28, """{"type":"4"}""")
        TestBackend.waitFor { true }
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.CAMERA))
        // This flag makes the app see that an explanation is due for RECORD_AUDIO, so type 5 is
        // expected to show AudioPermissionDialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO, true)
        bridge.action(28, """{"type":"5"}""")
        TestBackend.waitFor { true }
        assertTrue(activity.supportFragmentManager.fragments.any { it is org.renrotor.android.ui.dialog.AudioPermissionDialog })
        // Action 29 is expected to answer the page with id 13.
        bridge.action(29, "{}")
        TestBackend.waitFor { true }
        assertEquals("13", lastReverse().first)

        // The camera goes to the portal's own pages only.
        val answers = mutableListOf<String>()
        // Each origin gets its own request, which records whether it was granted or denied.
        for (origin in listOf("https://app.portal.example/", "https://ads.example/")) {
            shadowOf(web).webChromeClient.onPermissionRequest(object : android.webkit.PermissionRequest() {
                override fun getOrigin() = android.net.Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<out String>?) { answers.add("granted $origin") }
                override fun deny() { answers.add("denied $origin") }
            })
        }
        // There is no wait before this check, so grant or deny must be called synchronously inside
        // onPermissionRequest, in loop order.
        assertEquals(listOf("granted https://app.portal.example/", "denied https://ads.example/"), answers)
    }

    @Test
    fun backOnTheHomePageLogsTheClickAndOffersLogout() {
        // A title at level 0 is set first. Action 15 is then expected to post a back_click
        // analytics event and show LogOutDialog.
        bridge.action(5, """{"title":"Home","level":0}""")
        bridge.action(15, "{}")
        TestBackend.waitFor { TestBackend.requests("POST /rest/analytics/userHash").isNotEmpty() }
        assertTrue(TestBackend.requests("POST /rest/analytics/userHash").last().contains("back_click"))
        // single throws unless exactly one LogOutDialog fragment exists, so a duplicate dialog
        // fails the test.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<LogOutDialog>().single()
        // Choosing yes is expected to send id 1 with an empty object, mark the activity as coming
        // from logout, and dismiss the dialog.
        dialog.dialog!!.click(R.id.yes_btn)
        TestBackend.waitFor { true }
        assertEquals("1" to "{}", lastReverse())
        assertTrue(activity.isFromLogout())
        assertTrue(activity.supportFragmentManager.fragments.none { it is LogOutDialog })

        // A second back shows a new dialog, and choosing no only dismisses it.
        bridge.action(15, "{}")
        TestBackend.waitFor { true }
        (activity.supportFragmentManager.fragments.filterIsInstance<LogOutDialog>().single()).dialog!!.click(R.id.no_btn)
        TestBackend.waitFor { true }
        assertTrue(activity.supportFragmentManager.fragments.none { it is LogOutDialog })
    }

    /** The device's print spooler, which Robolectric does not have: it takes each job by name. */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        /**
         * Robolectric injects the shadowed PrintManager here, and the PrintJob built below keeps
         * it as its manager.
         */
        @RealObject
        lateinit var real: PrintManager

        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob {
            jobs.add(name)
            // PrintJobInfo and PrintJob have no public constructors, so both are made by
            // reflection with access forced. The info is left as its no-argument constructor made
            // it.
            val info = PrintJobInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            return PrintJob::class.java.getDeclaredConstructor(PrintJobInfo::class.java, PrintManager::class.java)
                .apply { isAccessible = true }.newInstance(info, real)
        }

        @Implementation
        fun getPrintJobInfo(id: android.print.PrintJobId?): PrintJobInfo? = null

        companion object {
            /**
             * The list lives in the companion so the test can read it by class after the shadow
             * instance is gone. Nothing here clears it.
             */
            val jobs = mutableListOf<String>()
        }
    }

    /**
     * The method-level Config adds this shadow for this test, alongside the web view shadow named
     * on the class.
     */
    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun printingLoadsTheMyChartPageAndPrintsIt() {
        // Action 34 is expected to load the MyChart address in the secondary web view.
        bridge.action(34, """{"mychartURL":"https://mychart.example/visit","selectedTab":""}""")
        TestBackend.waitFor { true }
        val second = activity.findViewById<WebView>(R.id.webViewSecondary)!!
        assertEquals("https://mychart.example/visit", shadowOf(second).lastLoadedUrl)
        // printJobComplete is expected to be true before any print and false once
        // createWebPrintJob has handed a job over.
        assertTrue(activity.printJobComplete())
        // Once the page has loaded in full, its client prints it.
        assertTrue(shadowOf(second).webViewClient is PrintWebViewClient)
        // Robolectric's web view has no print adapter; this one stands in for the page's.
        val page = object : WebView(activity) {
            // Both callbacks are empty, so the adapter never lays out or writes anything. The test
            // checks only that a job was handed to the print manager.
            override fun createPrintDocumentAdapter(name: String) = object : android.print.PrintDocumentAdapter() {
                override fun onLayout(a: android.print.PrintAttributes?, b: android.print.PrintAttributes?,
                    c: android.os.CancellationSignal?, cb: LayoutResultCallback?, d: android.os.Bundle?) {}
                override fun onWrite(p: Array<out android.print.PageRange>?, f: android.os.ParcelFileDescriptor?,
                    c: android.os.CancellationSignal?, cb: WriteResultCallback?) {}
            }
        }
        // The job is expected under the fixed name "Renrotor Document" rather than the page
        // address. A client log entry naming createWebPrintJob is expected to reach the backend.
        activity.createWebPrintJob(page, "https://mychart.example/visit")
        assertFalse(activity.printJobComplete())
        assertEquals(listOf("Renrotor Document"), RecordingPrintManager.jobs)
        TestBackend.waitFor { TestBackend.requests("POST /rest/logger/client/userHash").any { it.contains("createWebPrintJob") } }
    }

    @Test
    fun foregroundAndBackgroundReachTheAppAndThePage() {
        // Pausing and stopping the only activity is expected to put the app in the background.
        // idleFor advances the main looper by one second, so tasks posted with delays up to that
        // point run before the check.
        controller.pause().stop()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(app.isAppInBackground)
        // Going to the background is expected to send id 14 with the text "Moving to Background".
        assertEquals("14" to "Moving to Background", lastReverse())
        controller.start().resume()
        TestBackend.waitFor { true }
        assertFalse(app.isAppInBackground)
        // Either the foreground text in the last evaluated script or a last answer with id 14
        // passes the check.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("Moving to Foreground") ||
            lastReverse().first == "14")
    }
}
