/*
 * Shows a status screen whose texts and main-button action depend on an integer extra read in
 * onCreate. onCreate sets up the data-binding layout first, then initScreen picks one of three
 * modes. Each mode fills the four text views through setScreenText and points the main button at a
 * different exit: this app's store listing, the website in a browser, or a fresh MainActivity
 * task. Only the upgrade mode shows the secondary text and arrow, which open AppNotFoundDialog.
 */
package org.renrotor.android.ui.splash

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import org.renrotor.android.R
import org.renrotor.android.databinding.ActivityAppDownBinding
import org.renrotor.android.ui.dialog.AppNotFoundDialog
import org.renrotor.android.ui.main.MainActivity
import org.renrotor.android.util.APP_DOWN_MOBILE_WEB
import org.renrotor.android.util.APP_DOWN_SERVER_ERROR
import org.renrotor.android.util.APP_DOWN_UPGRADE

class AppDownActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before initScreen runs; every helper below writes through it, so
     * calling them earlier would throw an uninitialized-property exception.
     */
    private lateinit var mActivityAppDownBinding: ActivityAppDownBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityAppDownBinding = DataBindingUtil.setContentView(this, R.layout.activity_app_down)
        // A launch without the tag falls back to APP_DOWN_MOBILE_WEB, so it shows the maintenance
        // texts with the website button.
        initScreen(intent.getIntExtra("app_down_tag", APP_DOWN_MOBILE_WEB))
    }

    // 0 = update required, 1 = maintenance, 2 = error
    private fun initScreen(appDownId: Int) {
        // A value matching none of the three constants runs no branch, leaving texts, listeners
        // and visibilities as the layout defines them.
        when (appDownId) {
            APP_DOWN_UPGRADE -> {
                setScreenText(
                    R.string.app_update_title,
                    R.string.app_update_body,
                    R.string.app_update_btn,
                    R.string.app_not_found
                )
                //Below code redirects the user to play store upon click of the Update button
                mActivityAppDownBinding.appDownBtn.setOnClickListener { openGooglePlayStore() }
                // Every branch sets these visibilities explicitly, so the secondary link appears
                // only in upgrade mode.
                mActivityAppDownBinding.appNotFoundText.visibility = View.VISIBLE
                mActivityAppDownBinding.appNotFoundArrow.visibility = View.VISIBLE
                //Below code shows a fallback dialog if the app can't be found in the play store
                mActivityAppDownBinding.appNotFoundText.setOnClickListener { appNotFound() }
                mActivityAppDownBinding.appNotFoundArrow.setOnClickListener { appNotFound() }
            }
            APP_DOWN_MOBILE_WEB -> {
                setScreenText(
                    R.string.app_maintenance_title,
                    R.string.app_maintenance_body,
                    R.string.app_maintenance_btn,
                    R.string.app_not_found
                )
                // Below code redirects the user to the website upon tapping the button
                mActivityAppDownBinding.appDownBtn.setOnClickListener { openAppInBrowser() }
                mActivityAppDownBinding.appNotFoundText.visibility = View.GONE
                mActivityAppDownBinding.appNotFoundArrow.visibility = View.GONE
            }
            APP_DOWN_SERVER_ERROR -> {
                setScreenText(
                    R.string.app_error_title,
                    R.string.app_error_body,
                    R.string.app_error_btn,
                    R.string.app_not_found
                )
                // Below code redirects the user to main activity upon tapping the button
                mActivityAppDownBinding.appDownBtn.setOnClickListener { openMainActivity() }
                mActivityAppDownBinding.appNotFoundText.visibility = View.GONE
                mActivityAppDownBinding.appNotFoundArrow.visibility = View.GONE
            }
        }
    }

    /**
     * Fallback dialog initialization
     */
    private fun appNotFound() {
        // Creates a fresh dialog on each tap and shows it through the activity's fragment manager
        // with no tag.
        val appNotFound = AppNotFoundDialog()
        appNotFound.show(supportFragmentManager, null)
    }

    /**
     * The fourth id always goes to the secondary text, even in modes where that view is hidden;
     * all three callers pass app_not_found.
     */
    private fun setScreenText(titleId: Int, bodyId: Int, btnId: Int, btn2: Int) {
        mActivityAppDownBinding.appDownTitle.setText(titleId)
        mActivityAppDownBinding.appDownBody.setText(bodyId)
        mActivityAppDownBinding.appDownBtn.setText(btnId)
        mActivityAppDownBinding.appNotFoundText.setText(btn2)
    }

    /**
     * This method opens Google play store.
     */
    private fun openGooglePlayStore() {

        // The running app's own package name, so the store opens this app's listing.
        val appPackageName = applicationContext.packageName
        // The market scheme needs an installed store app. Without one, startActivity throws
        // ActivityNotFoundException and the catch retries with the https listing URL, which a
        // browser can handle. That second start is not caught here.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
                )
            )
        }
    }

    /**
     * This method opens mobile app website in browser
     */
    private fun openAppInBrowser() {
        // NEW_TASK opens the page in its own task, and the package pins the intent to one specific
        // browser on the first try.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.healthportal.example")).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            `package` = "com.android.chrome"
        }
        try {
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // If that browser is not installed, clearing the package lets the system choose any
            // handler for the URL. This retry is not caught.
            i.`package` = null
            startActivity(i)
        }
    }


    /**
     * This method starts MainActivity in a new task
     */
    private fun openMainActivity() {
        // CLEAR_TASK together with NEW_TASK discards the current task, this screen included, so
        // Back cannot return here.
        val mainIntent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(mainIntent)
    }
}
