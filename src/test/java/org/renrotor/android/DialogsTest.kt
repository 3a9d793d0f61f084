/*
 * Checks every permission dialog and the notification-enable dialog on a WebViewActivity host:
 * each shows its title and a Close label, and each of its three buttons closes it. Only the
 * settings button starts an activity, the app-details settings screen for this package, asked for
 * a result with the dialog's own request code.
 */
package org.renrotor.android

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotor.android.ui.dialog.AudioPermissionDialog
import org.renrotor.android.ui.dialog.BluetoothPermissionDialog
import org.renrotor.android.ui.dialog.CameraPermissionDialog
import org.renrotor.android.ui.dialog.LocationPermissionDialog
import org.renrotor.android.ui.dialog.PhotosAndVideosPermissionDialog
import org.renrotor.android.ui.dialog.StoragePermissionDialog
import org.renrotor.android.ui.medshelf.NotificationEnableDialog
import org.renrotor.android.ui.webview.WebViewActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun eachPermissionDialogOpensThisAppsSettingsOrCloses() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)).setup().get()
        // Each triple gives a dialog, its expected title and the request code its settings button
        // must use; storage and photos share code 8.
        val dialogs = listOf(
            Triple(LocationPermissionDialog(), R.string.enable_location_dialog_title, 2),
            Triple(CameraPermissionDialog(), R.string.camera_permissions_title, 10),
            Triple(AudioPermissionDialog(), R.string.microphone_permissions_title, 11),
            Triple(StoragePermissionDialog(), R.string.storage_permissions_title, 8),
            Triple(PhotosAndVideosPermissionDialog(), R.string.photos_videos_permissions_title, 8),
            Triple(BluetoothPermissionDialog(), R.string.bluetooth_permission_title, 12),
            Triple(NotificationEnableDialog(), R.string.notification_enable_title, 9))
        for ((dialog, title, requestCode) in dialogs) {
            for (button in listOf(R.id.enable_settings_btn, R.id.enable_cancel_btn, R.id.button_close)) {
                // A fresh instance per button, built through the no-argument constructor, so each
                // press acts on a newly shown dialog; the listed instance only supplies its class.
                val shown = dialog.javaClass.getDeclaredConstructor().newInstance() as DialogFragment
                shown.show(activity.supportFragmentManager, null)
                // Showing a DialogFragment is committed later, so the test waits until its dialog
                // is up.
                TestBackend.waitFor { shown.dialog?.isShowing == true }
                val view = shown.dialog!!
                assertEquals(app.getString(title), view.findViewById<TextView>(R.id.enable_dialog_title)!!.text.toString())
                // The Close label is compared as English text.
                assertEquals("Close", view.findViewById<TextView>(R.id.button_close)!!.text.toString())
                view.click(button)
                TestBackend.waitFor { true }
                // Either no dialog or a hidden one counts as closed.
                assertTrue(shown.dialog == null || !shown.dialog!!.isShowing)
                // Reading this consumes Robolectric's record of the started activity, so a press
                // that starts nothing reads null.
                val settings = shadowOf(activity).nextStartedActivityForResult
                if (button == R.id.enable_settings_btn) {
                    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
                    assertEquals("package:org.renrotor.android", settings.intent.dataString)
                    assertEquals(dialog.javaClass.simpleName, requestCode, settings.requestCode)
                } else {
                    assertEquals(null, settings)
                }
            }
        }
    }
}
