package org.renrotor.android.ui.login.biometric

import androidx.biometric.BiometricPrompt

/**
 * Passes the prompt's results on to [IBiometricCallback]. Dismissing the prompt (its negative
 * button or a user cancel) counts as cancelled; any other error is reported as an error.
 */
class BiometricCallback(
    private val biometricCallback: IBiometricCallback,
    private val isForEnable: Boolean
) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
            biometricCallback.onAuthenticationCancelled(isForEnable)
        } else {
            biometricCallback.onAuthenticationError(errorCode, errString)
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        biometricCallback.onAuthenticationSuccessful()
    }

    override fun onAuthenticationFailed() {
        biometricCallback.onAuthenticationFailed()
    }
}
