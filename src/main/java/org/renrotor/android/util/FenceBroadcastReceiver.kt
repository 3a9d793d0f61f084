/*
 * Handles an Awareness fence callback: it pulls the FenceState out of the broadcast and acts only
 * when the fence key is "FENCE_KEY". It turns the numeric state into a text label and logs
 * analytics when the state is true. It then tells the app's current WebViewActivity whether
 * driving was detected and unregisters the fence. Broadcasts for any other key are ignored.
 */
package org.renrotor.android.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.awareness.fence.FenceState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.renrotor.android.RenrotorApp
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.notification.NotificationHelper
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.ui.webview.WebViewActivity

class FenceBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Both helpers come from Koin and are lazy, so they are resolved on first use inside
     * onReceive.
     */
    private val mPreferencesHelper by inject<PreferencesHelper>()
    private val mNotificationHelper by inject<NotificationHelper>()

    override fun onReceive(context: Context, intent: Intent) {
        val fenceState = FenceState.extract(intent)

        if (TextUtils.equals(fenceState.fenceKey, "FENCE_KEY")) {
            // For example, FenceState.TRUE gives "true", and any value outside the three known
            // constants gives "unknown value".
            val currentState: String = when (fenceState.currentState) {
                FenceState.TRUE -> "true"
                FenceState.FALSE -> "false"
                FenceState.UNKNOWN -> "unknown"
                else -> "unknown value"
            }

            // The record carries the state twice, as the text label and as the raw number.
            val errorAnalytics = HandleErrorAnalytics(
                    mPreferencesHelper.fetchUsername(),
                    "Android Awareness",
                    "IN_VEHICLE_Awareness",
                    "awareness_driving_alert",
                    currentState,  // fence current state as text
                    fenceState.currentState.toString() // fence current state as number
            )
            // The application context must be a RenrotorApp whose current activity is a
            // WebViewActivity, or these casts throw.
            val app = context.applicationContext as RenrotorApp
            // Only the true state logs analytics and reports driving; false and unknown both
            // report no driving. The fence is unregistered in every case afterwards.
            if (fenceState.currentState == FenceState.TRUE) {
                mNotificationHelper.loggingErrorAnalytics((errorAnalytics))
                (app.currentActivity as WebViewActivity).sendActivityDrivingResult()
                Log.d("fence receiver driving sate", currentState)
            } else {
                (app.currentActivity as WebViewActivity).sendNoActivityDrivingResult()
            }

            (app.currentActivity as WebViewActivity).unRegisterFence()
            Log.d("fence receiver", currentState)
        }

    }
}
