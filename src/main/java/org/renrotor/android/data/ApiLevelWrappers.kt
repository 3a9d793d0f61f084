/*
 * Thin pass-throughs to framework calls that only exist from API 26 on: the registerReceiver
 * overload taking flags, Notification.Builder with a channel id, and NotificationChannel. Callers
 * must make sure the device runs API 26 or later before calling them.
 */
package org.renrotor.android.data

import android.app.Notification
import android.app.NotificationChannel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.renrotor.android.ui.webview.WebViewActivity

// Wrappers around framework calls that need newer API levels
object ApiLevelWrappers {
    /**
     * Returns the first matching sticky broadcast, or null if there is none.
     */
    fun registerReceiver(webViewActivity: WebViewActivity, receiver: BroadcastReceiver, intentFilter: IntentFilter, flags: Int): Intent? {
        return webViewActivity.registerReceiver(receiver, intentFilter, flags)
    }

    fun makeBuilder(context: Context, channelId: String): Notification.Builder {
        return Notification.Builder(context, channelId)
    }

    fun makeChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    fun noOp() {}
}
