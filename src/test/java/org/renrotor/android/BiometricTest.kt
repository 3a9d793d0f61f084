/*
 * Robolectric tests of biometric login settings. Before each test a key store for tests is
 * installed and a username and password are stored, so the screen finds a saved login. One test
 * drives the settings switch through the prompt's success, a switch-off and a lockout; another
 * opens the screen with the flag already set; the rest check how BiometricCallback sorts prompt
 * outcomes and what the enable and password-reset bottom sheets show and report.
 */
package org.renrotor.android

import android.hardware.biometrics.BiometricPrompt
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.renrotor.android.data.DataManager
import org.renrotor.android.ui.login.biometric.BiometricAuthErrorDialog
import org.renrotor.android.ui.login.biometric.BiometricCallback
import org.renrotor.android.ui.login.biometric.BiometricEnableDialog
import org.renrotor.android.ui.login.biometric.BiometricPasswordResetDialog
import org.renrotor.android.ui.login.biometric.IBiometricCallback
import org.renrotor.android.ui.settings.BiometricSettingsActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BiometricTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("renrotor_pref", 0)
    /**
     * Reads the stored flag straight from the shared preferences file, not through the screen.
     */
    private val enabled get() = prefs.getBoolean("PREF_KEY_BIOMETRIC_ENABLED", false)

    @Before
    fun storedLogin() {
        TestKeyStore.install()
        prefs.edit().putString("PREF_KEY_USERNAME", "ana").commit()
        GlobalContext.get().get<DataManager>().updatePassword("s3cret")
    }

    @Test
    fun theSwitchStoresBiometricsOnlyAfterThePromptSucceeds() {
        val activity = Robolectric.buildActivity(BiometricSettingsActivity::class.java).setup().get()
        val switch = activity.findViewById<SwitchCompat>(R.id.fingerprint_settings_login)!!
        assertFalse(switch.isChecked)

        switch.performClick()
        TestBackend.waitFor { true }
        // Clicking only starts enabling; the flag stays off until the screen hears success.
        assertFalse(enabled)
        // Calls the screen's callback directly, standing in for the prompt.
        activity.onAuthenticationSuccessful()
        TestBackend.waitFor { true }
        assertTrue(enabled)
        assertTrue(switch.isChecked)

        // Clicking the checked switch turns biometrics off without any success callback.
        switch.performClick()
        TestBackend.waitFor { true }
        assertFalse(enabled)

        // A lockout turns it off again and says why.
        switch.performClick()
        activity.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked")
        TestBackend.waitFor { true }
        assertFalse(enabled)
        assertFalse(switch.isChecked)
        // The cast fails the test if a dialog other than the error dialog was shown last.
        val dialog = ShadowDialog.getLatestDialog() as BiometricAuthErrorDialog
        assertEquals(app.getString(R.string.biometric_settings_too_many_attempts_error_desc),
            dialog.findViewById<android.widget.TextView>(R.id.biometric_error_content)!!.text.toString())
    }

    @Test
    fun aScreenOpenedWithBiometricsOnShowsTheSwitchOn() {
        // The flag is set before the screen is built, so the switch state must come from stored
        // preferences.
        prefs.edit().putBoolean("PREF_KEY_BIOMETRIC_ENABLED", true).commit()
        val activity = Robolectric.buildActivity(BiometricSettingsActivity::class.java).setup().get()
        TestBackend.waitFor { true }
        assertTrue(activity.findViewById<SwitchCompat>(R.id.fingerprint_settings_login)!!.isChecked)
        assertTrue(enabled)
    }

    /** What a screen hears from the prompt and the bottom sheets. */
    private class Heard : IBiometricCallback {
        /**
         * Each outcome is recorded as a short string; the not-supported, not-available and
         * permission callbacks record nothing.
         */
        val heard = mutableListOf<String>()
        override fun onBiometricAuthenticationNotSupported() {}
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) { heard += "error $errorCode" }
        override fun onAuthenticationFailed() { heard += "failed" }
        override fun onAuthenticationCancelled(isForEnable: Boolean) { heard += "cancelled $isForEnable" }
        override fun onAuthenticationSuccessful() { heard += "success" }
        override fun onBiometricAuthenticationNotAvailable() {}
        override fun onBiometricAuthenticationPermissionNotGranted() {}
        override fun onBiometricEnableCancelled() { heard += "enable cancelled" }
        override fun onBiometricPasswordResetDialogClosed() { heard += "reset closed" }
    }

    @Test
    fun thePromptsOutcomesReachTheScreenAsTheirOwnKind() {
        val screen = Heard()
        // The true passed here must come back unchanged in every cancel outcome.
        val callback = BiometricCallback(screen, true)
        callback.onAuthenticationError(androidx.biometric.BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel")
        callback.onAuthenticationError(androidx.biometric.BiometricPrompt.ERROR_USER_CANCELED, "Back")
        callback.onAuthenticationError(androidx.biometric.BiometricPrompt.ERROR_LOCKOUT, "Locked")
        callback.onAuthenticationFailed()
        // Negative button and user cancel both count as cancelled, while lockout stays an error
        // carrying its code; success is not exercised here.
        assertEquals(listOf("cancelled true", "cancelled true", "error ${androidx.biometric.BiometricPrompt.ERROR_LOCKOUT}", "failed"), screen.heard)
    }

    @Test
    fun theBottomSheetsShowTheirTextsAndReportToTheScreen() {
        val activity = Robolectric.buildActivity(BiometricSettingsActivity::class.java).setup().get()
        val screen = Heard()
        val enable = BiometricEnableDialog(activity, screen).apply { show() }
        assertEquals(app.getString(R.string.biometric_enable_title),
            enable.findViewById<android.widget.TextView>(R.id.biometric_enable_title)!!.text.toString())
        // Cancel reports enable cancelled and dismisses the sheet, which the isShowing check at
        // the end confirms.
        enable.click(R.id.btn_cancel)
        // The settings button opens system settings and reports nothing to the screen.
        BiometricEnableDialog(activity, screen).apply { show(); click(R.id.btn_settings) }
        assertEquals(android.provider.Settings.ACTION_SETTINGS, org.robolectric.Shadows.shadowOf(app).nextStartedActivity.action)
        BiometricPasswordResetDialog(activity, screen).apply { show(); click(R.id.btn_ok) }
        BiometricPasswordResetDialog(activity, screen).apply { show(); click(R.id.button_close_pw_reset) }
        // Only one of the two reset-sheet buttons reports to the screen, so the list holds a
        // single reset closed.
        assertEquals(listOf("enable cancelled", "reset closed"), screen.heard)
        assertFalse(enable.isShowing)
    }
}
