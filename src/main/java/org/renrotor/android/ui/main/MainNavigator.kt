/*
 * The callbacks MainViewModel uses to drive MainActivity: open an app-down screen with a reason
 * code, or open the web view.
 */
package org.renrotor.android.ui.main

import android.content.Intent

import org.renrotor.android.ui.base.BaseNavigator

/**
 * Navigator for the MainActivity
 */
interface MainNavigator : BaseNavigator {

    fun openAppDownActivity(appDownId : Int)

    fun startActivity(intent: Intent?)

    fun loadWebViewActivity()
}
