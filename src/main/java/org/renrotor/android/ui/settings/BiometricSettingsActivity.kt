/*
 * Lets the user switch biometric sign-in on or off from a settings screen. On creation the
 * activity becomes the view model's navigator and copies the stored enabled state into the switch.
 * When the view model reports a change to on, the activity builds a biometric prompt for the
 * stored username and decrypted password. The prompt's callbacks write the outcome back through
 * setBiometricSettingsEnabled: success turns the setting on, and cancellation or any error turns
 * it off, with lockout errors also showing a dialog.
 */
package org.renrotor.android.ui.settings

import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.renrotor.android.BR
import org.renrotor.android.R
import org.renrotor.android.databinding.ActivityBiometricSettingsBinding
import org.renrotor.android.ui.base.BaseActivity
import org.renrotor.android.ui.login.biometric.BiometricAuthErrorDialog
import org.renrotor.android.ui.login.biometric.BiometricManager
import org.renrotor.android.ui.login.biometric.IBiometricCallback

class BiometricSettingsActivity : BaseActivity<ActivityBiometricSettingsBinding?, BiometricSettingsViewModel?>(), BiometricSettingsNavigator,
        IBiometricCallback {
    private val mBiometricSettingsViewModel: BiometricSettingsViewModel by viewModel<BiometricSettingsViewModel>()
    /**
     * True when biometrics were already enabled on creation; the next onSettingsChanged call,
     * whatever its value, only clears the flag instead of prompting. For example, when the screen
     * starts enabled, the first change event is absorbed, and a later switch to on opens the
     * prompt.
     */
    private var isAlreadyEnabled: Boolean = false

    override fun getBindingVariable(): Int {
        return BR.viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_biometric_settings
    }

    override fun getViewModel(): BiometricSettingsViewModel {
        return mBiometricSettingsViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any view model call that reaches navigator!!, which throws until the
        // navigator is set.
        mBiometricSettingsViewModel.setNavigator(this)
        isAlreadyEnabled = mBiometricSettingsViewModel.isBiometricEnabled()
        mBiometricSettingsViewModel.setBiometricSettingsEnabled(isAlreadyEnabled)
        val topToolBar = findViewById<Toolbar>(R.id.fingerprint_toolbar)
        setSupportActionBar(topToolBar)
    }

    override fun onSettingsChanged(isChecked: Boolean) {
        if (!isAlreadyEnabled) {
            if (isChecked) {
                // Turning the switch on skips any password entry: the decrypted stored password is
                // read from the view model and used directly to build the prompt. Turning it off
                // here does nothing, because the view model has already written false.
                onPasswordAuthenticationSuccess(mBiometricSettingsViewModel.password)
            }
        } else {
            isAlreadyEnabled = false
        }
    }

    override fun onPasswordAuthenticationSuccess(password: String) {
        val biometricBuilder = BiometricManager.BiometricBuilder(this)
                .withTitle(getString(R.string.fingerprint_renrotor))
                .withDescription(getString(R.string.fingerprint_renrotor_desc, viewModel.username))
                .withNegativeButtonText(getString(android.R.string.cancel))
                .setUser(mBiometricSettingsViewModel.username!!, password)
        biometricBuilder.build().authenticate(this)
    }

    override fun onAuthenticationCancelled(isForEnable: Boolean) {
        mBiometricSettingsViewModel.setBiometricSettingsEnabled(false)
    }

    override fun onBiometricAuthenticationNotAvailable() {}
    override fun onBiometricAuthenticationNotSupported() {}
    override fun onBiometricAuthenticationPermissionNotGranted() {}
    override fun onAuthenticationFailed() {}
    override fun onAuthenticationSuccessful() {
        mBiometricSettingsViewModel.setBiometricSettingsEnabled(true)
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        mBiometricSettingsViewModel.setBiometricSettingsEnabled(false)
        // Both the temporary and the permanent lockout codes lead to the too-many-attempts dialog;
        // any other error only switches the setting off.
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
            displayBiometricTooManyAttemptsError()
        }
    }

    private fun displayBiometricTooManyAttemptsError() {
        val biometricAuthErrorDialog = BiometricAuthErrorDialog(this)
        biometricAuthErrorDialog.setDescription(getString(R.string.biometric_settings_too_many_attempts_error_desc))
        biometricAuthErrorDialog.show()
    }

    override fun onBiometricEnableCancelled() {}
    override fun onBiometricPasswordResetDialogClosed() {}
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
