/*
 * Robolectric tests of how WebViewActivity moves files between the page and the device, using a
 * recording WebView shadow. They cover a base64 file from the page's JavaScript bridge saved into
 * the media store and opened, the model's save into the app's downloads folder, a web download
 * queued through DownloadManager and its completion, and the file chooser with its camera options.
 * Three of the four flows are run both before and after the media or camera permission is granted,
 * and expected intents are read from Robolectric's record of started activities.
 */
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
import org.renrotor.android.ui.dialog.PhotosAndVideosPermissionDialog
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.ui.webview.WebViewJavaScriptInterface
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class FilesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The device's media store, which Robolectric does not have: one file per inserted row. */
    class TestMediaStore : ContentProvider() {
        // Nothing is removed, so each returned uri keeps pointing at its file.
        private val rows = mutableListOf<File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The row only records a path in the cache directory named by the display name;
            // creating the file is left to openFile with a writable mode.
            rows += File(context!!.cacheDir, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            // The first insert returns the uri with 1 appended; openFile turns that segment back
            // into rows[0].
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

    /**
     * The primary WebView, whose shadow exposes the bridge, download listener and chrome client.
     */
    private val WebViewActivity.web get() = findViewById<WebView>(R.id.webViewPrimary)!!

    @Test
    fun aFileFromThePageIsSavedAndOpened() {
        // Registered under the media store's authority so the app's insert and the later read
        // reach TestMediaStore.
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        val activity = open()
        val bridge = shadowOf(activity.web).getJavascriptInterface("mobile") as WebViewJavaScriptInterface
        val file = """{"fileName":"report.pdf","fileType":"pdf","encodedString":"data:application/pdf;base64,JVBERi0xLjQ="}"""
        // Without the photos permission, and never asked: the user is sent to grant it.
        bridge.action(24, file)
        // Without the permission no activity starts; the test waits for the photos dialog fragment
        // instead.
        TestBackend.waitFor { activity.supportFragmentManager.fragments.any { it is PhotosAndVideosPermissionDialog } }
        assertNull(shadowOf(app).peekNextStartedActivity())

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        bridge.action(24, file)
        // Once granted, the same call saves the file and starts a viewer intent.
        TestBackend.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // Reading back through the content resolver must give the bytes the base64 text encodes,
        // so the data-URL prefix was not written into the file.
        assertArrayEquals("%PDF-1.4".toByteArray(), app.contentResolver.openInputStream(view.data!!)!!.readBytes())
    }

    @Test
    fun theAppsDownloadsFolderTakesAFileAndRefusesANameThatLeavesIt() {
        val activity = open()
        val model = activity.viewModel
        // A valid name lands in the downloads folder of the app's external files and is opened
        // through the app's file provider uri.
        model.downloadFile(DownloadFile("scan", "png", "iVBORw0K", "image/png"))
        TestBackend.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals("content://org.renrotor.android.provider/downloads/scan.png", view.dataString)
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "scan.png").exists())

        // A name that climbs out of the folder must be refused with the download error toast.
        model.downloadFile(DownloadFile("../../shared_prefs/renrotor_pref", "xml", "AAAA", "text/xml"))
        TestBackend.waitFor { ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_error) }
        // The first start was already consumed, so null here means the refused save started
        // nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aWebDownloadIsQueuedAndAFileGoneOnCompletionIsReported() {
        val activity = open()
        val url = "https://app.portal.example/files/42"
        val download = { shadowOf(activity.web).downloadListener.onDownloadStart(url,
            "agent", "attachment; filename=\"letter.pdf\"", "application/pdf", 10L) }
        // The permission is asked first; once granted, the page's download is loaded again.
        download()
        // The first download only asks for the images permission and is not queued yet.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // 0 is PERMISSION_GRANTED; on the grant the page reloads the download url.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals(url, shadowOf(activity.web).lastLoadedUrl)
        download()
        val manager = activity.mDownloadManager!!
        // With permission held, the second attempt queues exactly one request and toasts the name
        // taken from the Content-Disposition header.
        assertEquals(1, shadowOf(manager).requestCount)
        assertEquals("${app.getString(R.string.downloading_file)}: letter.pdf", ShadowToast.getTextOfLatestToast())

        // The file is gone by the time the download completes: the page's user is told.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.mDownloadedFileId))
        TestBackend.waitFor { true }
        assertEquals(app.getString(R.string.attachment_download_failure_dialog_body),
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
                .findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // After the failure is reported, the stored id is reset to -1.
        assertEquals(-1L, activity.mDownloadedFileId)
    }

    /**
     * Returns the list the chooser callback appends to, so callers can wait until the page would
     * get its answer.
     */
    private fun chooseFile(activity: WebViewActivity): MutableList<Array<Uri>?> {
        val chosen = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(".jpg", ".mp4")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // Invokes the chrome client the way the WebView does when a page's file input is used.
        shadowOf(activity.web).webChromeClient.onShowFileChooser(activity.web, ValueCallback { chosen += it }, params)
        return chosen
    }

    @Test
    fun theFileChooserOffersFilesAndTheCameraWithinThePermissionsHeld() {
        val without = open()
        chooseFile(without)
        val asked = shadowOf(without).lastRequestedPermission
        // With nothing granted the chooser first asks for permissions, the camera among them.
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        // The answer is the upload's alone: the page hears nothing of location.
        without.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertFalse(without.web.reverseActions().any { it.first == "12" })

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA)
        for (capture in listOf(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE)) {
            // Registering activities for both capture intents makes them resolvable, so the
            // chooser can list them.
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(capture), android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" }
            })
        }
        val activity = open()
        val chosen = chooseFile(activity)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        val inner = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, inner.action)
        @Suppress("DEPRECATION")
        val capture = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        assertEquals(listOf(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE), capture.map { it.action })
        @Suppress("DEPRECATION")
        val photo = capture[0].getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("org.renrotor.android.provider", photo.authority)

        // The camera returns without data: the photo it wrote to reaches the page.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null)
        TestBackend.waitFor { chosen.isNotEmpty() }
        val taken = chosen.single()!!.single()
        assertEquals(photo.lastPathSegment, taken.lastPathSegment)
        // The returned uri is a file path, and that file exists on disk.
        assertTrue(File(taken.path!!).exists())

        // A second chooser on the same activity, answered with a picked content uri, must pass
        // that uri through unchanged.
        val chosenAgain = chooseFile(activity)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(picked))
        TestBackend.waitFor { chosenAgain.isNotEmpty() }
        assertEquals(listOf(picked), chosenAgain.single()!!.toList())
    }
}
