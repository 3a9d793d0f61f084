package org.renrotor.android.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * True when the device has an active network that is connected.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
