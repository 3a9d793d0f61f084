/*
 * Handles a broadcast that carries a message type and notification data and forwards both extras
 * to WebViewActivity. Whether it does so depends on which activity RenrotorApp reports as current.
 */
package org.renrotor.android.data.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.renrotor.android.RenrotorApp
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.ui.settings.BiometricSettingsActivity
import org.renrotor.android.ui.webview.WebViewActivity

/**
 * Opens the notification in WebViewActivity when no activity is current or the current one
 * is MainActivity, BiometricSettingsActivity or WebViewActivity.
 */
class NotificationReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val appContext: Context = context.applicationContext
    // This cast throws ClassCastException unless the application class is RenrotorApp.
    val renrotorApp = appContext as RenrotorApp
    // When any other activity is current, the broadcast is dropped and nothing opens.
    if (renrotorApp.currentActivity is MainActivity || renrotorApp.currentActivity is BiometricSettingsActivity
      || renrotorApp.currentActivity == null || renrotorApp.currentActivity is WebViewActivity
    ) {
      val messageType = intent.getStringExtra("messageType")
      val notificationData = intent.getStringExtra("NotificationData")
      val newIntent = Intent(context, WebViewActivity::class.java).apply {
        putExtra("messageType", messageType)
        putExtra("NotificationData", notificationData)
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP removes
        // activities above an existing WebViewActivity in the task.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
      }
      context.startActivity(newIntent)
    }
  }
}
