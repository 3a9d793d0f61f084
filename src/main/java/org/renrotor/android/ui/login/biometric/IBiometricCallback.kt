package org.renrotor.android.ui.login.biometric

/**
 * Interface to listen for events during [BiometricPrompt] or [BiometricAuthErrorDialog] actions.
 */
interface IBiometricCallback {

    /**
     * Callback triggered when the device hardware does not support biometric authentication.
     */
    fun onBiometricAuthenticationNotSupported()

    /**
     * Callback triggered when biometric authentication fails with an error such as ERROR_HW_UNAVAILABLE,
     * ERROR_LOCKOUT, ERROR_LOCKOUT_PERMANENT, etc. and a message.
     */
    fun onAuthenticationError(
        errorCode: Int,
        errString: CharSequence
    )

    /**
     * Callback triggered when the user fails to authenticate with fingerprint
     */
    fun onAuthenticationFailed()

    /**
     * Callback triggered when the biometric authentication is cancelled
     */
    fun onAuthenticationCancelled(isForEnable: Boolean)

    /**
     * Callback triggered when the biometric authentication is successful.
     */
    fun onAuthenticationSuccessful()

    /**
     * Callback triggered when there are no fingerprints registered
     * against the user account in android settings.
     */
    fun onBiometricAuthenticationNotAvailable()

    /**
     * Callback triggered when the app doesn't have required permission
     * for authentication
     */
    fun onBiometricAuthenticationPermissionNotGranted()

    /**
     * Callback triggered when the biometric enable dialog is cancelled
     */
    fun onBiometricEnableCancelled()

    /**
     * Callback triggered when the password reset dialog is closed with the OK button
     */
    fun onBiometricPasswordResetDialogClosed()

}
