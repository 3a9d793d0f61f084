package org.renrotor.android

import android.Manifest
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.ui.webview.WebViewJavaScriptInterface
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FilesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The device's media store, which Robolectric does not have: one file per inserted row. */
    class TestMediaStore : ContentProvider() {
        private val rows = mutableListOf<File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows += File(context!!.cacheDir, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            return Uri.withAppendedPath(uri, rows.size.toString())
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(rows[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.parseMode(mode))
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun open(): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)).setup().get()

    private val WebViewActivity.web get() = findViewById<WebView>(R.id.webViewPrimary)!!

    @Test
    fun aFileFromThePageIsSavedAndOpened() {
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        val bridge = shadowOf(activity.web).getJavascriptInterface("mobile") as WebViewJavaScriptInterface
        bridge.action(24, """{"fileName":"report.pdf","fileType":"pdf","encodedString":"data:application/pdf;base64,JVBERi0xLjQ="}""")
        TestBackend.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertArrayEquals("%PDF-1.4".toByteArray(), app.contentResolver.openInputStream(view.data!!)!!.readBytes())
    }

    @Test
    fun theAppsDownloadsFolderTakesAFileAndRefusesANameThatLeavesIt() {
        val activity = open()
        val model = activity.viewModel
        model.downloadFile(DownloadFile("scan", "png", "iVBORw0K", "image/png"))
        TestBackend.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals("content://org.renrotor.android.provider/downloads/scan.png", view.dataString)
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "scan.png").exists())

        model.downloadFile(DownloadFile("../../shared_prefs/renrotor_pref", "xml", "AAAA", "text/xml"))
        TestBackend.waitFor { ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_error) }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aWebDownloadIsQueuedAndAFileGoneOnCompletionIsReported() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        shadowOf(activity.web).downloadListener.onDownloadStart("https://app.portal.example/files/42",
            "agent", "attachment; filename=\"letter.pdf\"", "application/pdf", 10L)
        val manager = activity.mDownloadManager!!
        assertEquals(1, shadowOf(manager).requestCount)
        assertEquals("${app.getString(R.string.downloading_file)}: letter.pdf", ShadowToast.getTextOfLatestToast())

        // The file is gone by the time the download completes: the page's user is told.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.mDownloadedFileId))
        TestBackend.waitFor { true }
        assertEquals(app.getString(R.string.attachment_download_failure_dialog_body),
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
                .findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertEquals(-1L, activity.mDownloadedFileId)
    }

    private fun chooseFile(activity: WebViewActivity): MutableList<Array<Uri>?> {
        val chosen = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(".jpg", "video/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        shadowOf(activity.web).webChromeClient.onShowFileChooser(activity.web, ValueCallback { chosen += it }, params)
        return chosen
    }

    @Test
    fun theFileChooserOffersFilesAndTheCameraWithinThePermissionsHeld() {
        val without = open()
        chooseFile(without)
        assertTrue(shadowOf(without).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA)
        val activity = open()
        val chosen = chooseFile(activity)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        val inner = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, inner.action)
        @Suppress("DEPRECATION")
        val capture = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).action }
        assertTrue(capture.toString(), capture.contains(MediaStore.ACTION_IMAGE_CAPTURE))

        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, Intent().setData(picked))
        TestBackend.waitFor { chosen.isNotEmpty() }
        assertEquals(listOf(picked), chosen.single()!!.toList())
        assertFalse(chosen.isEmpty())
    }
}
