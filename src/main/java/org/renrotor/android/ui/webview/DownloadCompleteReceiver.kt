/*
 * Opens the file that the hosting WebViewActivity is waiting for when a download-complete
 * broadcast arrives. The activity supplies the pending download id, its DownloadManager, the MIME
 * type and the current activity used for dialogs. The receiver reads these, tries to launch a
 * viewer and shows a dialog if that fails. It then clears the id so that later broadcasts are
 * ignored until a new download is recorded.
 */
package org.renrotor.android.ui.webview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import org.renrotor.android.R

class DownloadCompleteReceiver(private val activity: WebViewActivity):BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast's own download id is never compared, so any completion is matched to the
        // single pending id; -1 means nothing is pending.
        if (activity.mDownloadedFileId == -1L) {
            return
        } else {
            // A null URI means the manager has no finished file for that id, which leads to the
            // failure dialog below; the !! requires mDownloadManager to be set whenever an id is
            // pending.
            val uri = activity.mDownloadManager!!.getUriForDownloadedFile(activity.mDownloadedFileId)
            if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, activity.downloadMimeType)
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    // This throws, for example ActivityNotFoundException, when no installed app
                    // handles the MIME type, and the catch then shows a dialog instead.
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    if (activity.mAppContext.currentActivity != null) {
                        AlertDialog.Builder(activity.mAppContext.currentActivity!!, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setMessage(R.string.attachment_dialog_body)
                            .setPositiveButton(R.string.ok, null)
                            .setCancelable(true)
                            .show()
                    }
                }
            } else {
                if (activity.mAppContext.currentActivity != null) {
                    AlertDialog.Builder(activity.mAppContext.currentActivity!!, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setMessage(R.string.attachment_download_failure_dialog_body)
                        .setPositiveButton(R.string.ok, null)
                        .setCancelable(true)
                        .show()
                }
            }

        }
        // The id is cleared after either outcome so that a later broadcast does not reopen the
        // same file.
        activity.mDownloadedFileId = -1
    }
}
