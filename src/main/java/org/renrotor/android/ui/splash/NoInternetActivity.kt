/*
 * Holds a no-connection screen and relaunches MainActivity once connectivity returns. A receiver
 * built in onCreate listens for the connectivity-change broadcast. It is registered in onResume
 * and unregistered in onPause, so it reacts only while the activity is in the foreground.
 */
package org.renrotor.android.ui.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.renrotor.android.R
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.util.NetworkUtils

class NoInternetActivity : AppCompatActivity() {
    private val filter = IntentFilter()
    private var onConnectivityChangeReceiver: BroadcastReceiver? = null

    init {
        // The filter is built at construction, before any onResume registers the receiver with it.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        onConnectivityChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The broadcast fires on any change, including losing a connection, so the current
                // state is checked and the event is ignored unless connected.
                if (NetworkUtils.isNetworkConnected(context)) {
                    val mainIntent = Intent(applicationContext, MainActivity::class.java).apply {
                        // Clearing the task removes this screen once MainActivity starts.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(mainIntent)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(onConnectivityChangeReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so each pause removes what the matching resume
        // added.
        unregisterReceiver(onConnectivityChangeReceiver)
    }

    fun openNetworkSettings(view: View) {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        startActivity(intent)
    }
}
