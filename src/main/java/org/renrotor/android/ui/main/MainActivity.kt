/*
 * Decides where a launch goes next. Without a network connection it restarts the task on
 * NoInternetActivity; otherwise it asks MainViewModel to fetch the app update data and stores the
 * URL that WebViewActivity will open. The view model then calls back through MainNavigator:
 * openAppDownActivity shows a reason code, and loadWebViewActivity passes on the stored URL and
 * clears WebView cookies. The navigator must be set before fetchAppUpdate runs, because the view
 * model's callbacks dereference it with !!.
 */
package org.renrotor.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import org.koin.androidx.viewmodel.ext.android.viewModel

import org.renrotor.android.BR
import org.renrotor.android.R
import org.renrotor.android.databinding.ActivityMainBinding
import org.renrotor.android.ui.base.BaseActivity
import org.renrotor.android.ui.splash.AppDownActivity
import org.renrotor.android.ui.splash.NoInternetActivity
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.util.NetworkUtils

@Suppress("SpellCheckingInspection")
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>(), MainNavigator {
    private val mMainViewModel: MainViewModel by viewModel()
    private var webUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before the activity's AppCompat content is set up.
        val splashScreen: SplashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        // This is set first because fetchAppUpdate builds its callback from navigator!! and would
        // throw if it were still null.
        mMainViewModel.navigator = this
        mMainViewModel.notificationHelper.updateFirebaseInstanceToken()
        // The condition always returns true, so the splash stays up until a started activity
        // replaces this task.
        splashScreen.setKeepOnScreenCondition {
            true
        }

        if(!NetworkUtils.isNetworkConnected(this)){
            val intent = Intent(this, NoInternetActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }else{
            mMainViewModel.fetchAppUpdate()
            // The URL is read only on the connected path, which is the only path that reaches
            // loadWebViewActivity. A missing extra falls back to "login".
            webUrl = intent.getStringExtra("webLoadUrl")
            if(webUrl==null){
                webUrl = "login"
            }
        }

    }

    override fun openAppDownActivity(appDownId: Int) {
        val intent = Intent(applicationContext, AppDownActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The reason code travels as the "app_down_tag" extra for AppDownActivity to read.
        intent.putExtra("app_down_tag", appDownId)
        startActivity(intent)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun loadWebViewActivity() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        intent.putExtra("webLoadUrl", webUrl)
        startActivity(intent)

        // Cookies are removed with no completion callback, and flush persists the empty cookie
        // store.
        clearCookies();
    }

    private fun clearCookies(){
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getViewModel(): MainViewModel {
        return mMainViewModel
    }

    override fun getBindingVariable(): Int {
        return BR.viewModel
    }

}
