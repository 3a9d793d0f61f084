package org.renrotor.android.ui.login.biometric

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import org.renrotor.android.util.BiometricUtils

/**
 * A Biometric authentication manager class with builder to configure and invoke [BiometricPrompt].
 * The [BiometricPrompt] can be displayed using the method [authenticate] with an [IBiometricCallback] to get callbacks.
 */
class BiometricManager private constructor(biometricBuilder: BiometricBuilder) {

    /**
     * Values are copied once from the builder, so later builder changes do not affect this
     * manager.
     */
    private val activity: FragmentActivity
    private val title: String?
    private var subtitle: String?
    private val description: String?
    private val negativeButtonText: String?
    private val isForEnable: Boolean
    private val username: String?
    private val password: String?

    init {
        activity = biometricBuilder.activity
        title = biometricBuilder.title
        // Kept mutable because displayBiometricPrompt replaces it with the username when enabling.
        subtitle = biometricBuilder.subtitle
        description = biometricBuilder.description
        negativeButtonText = biometricBuilder.negativeButtonText
        isForEnable = biometricBuilder.isForEnable
        username = biometricBuilder.username
        password = biometricBuilder.password
    }

    /**
     * Method to initiate biometric authentication if all requirements are met.
     * The checks run in this order: permission granted, hardware supported, fingerprint available.
     * The first failing check is reported through the matching [IBiometricCallback] method;
     * if all pass, the biometric prompt is displayed.
     */
    fun authenticate(biometricCallback: IBiometricCallback) {


        // Only the first failing check is reported, and the prompt is shown only when all three
        // pass.
        if (!BiometricUtils.isPermissionGranted(activity)) {
            biometricCallback.onBiometricAuthenticationPermissionNotGranted()
        } else if (!BiometricUtils.isHardwareSupported(activity)) {
            biometricCallback.onBiometricAuthenticationNotSupported()
        } else if (!BiometricUtils.isFingerprintAvailable(activity)) {
            biometricCallback.onBiometricAuthenticationNotAvailable()
        } else {
            displayBiometricDialog(biometricCallback)
        }

    }

    /**
     * Method to display the authentication [BiometricPrompt] using the options provided in [BiometricBuilder].
     */
    private fun displayBiometricDialog(biometricCallback: IBiometricCallback) {
        displayBiometricPrompt(biometricCallback)
    }

    private fun displayBiometricPrompt(biometricCallback: IBiometricCallback) {
        // When enabling biometrics, the username is shown as the subtitle
        if (isForEnable) {
            // The overwrite persists for later calls, and a username left unset clears the
            // builder's subtitle.
            subtitle = username
        }
        // title and negativeButtonText must be set on the builder, or these !! calls throw a
        // NullPointerException.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title!!)
            .setSubtitle(subtitle)
            .setDescription(description)
            .setNegativeButtonText(negativeButtonText!!)
            .build()
        // Callbacks are delivered on the main thread, and the wrapper receives isForEnable to pass
        // it on.
        val biometricPrompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            BiometricCallback(biometricCallback, isForEnable)
        )

        // No CryptoObject is passed, so success only confirms the user and unlocks no key.
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Class to create an instance of [BiometricManager] by passing in the required values.
     * @Note Title and Button text must be provided.
     */
    class BiometricBuilder(
        val activity: FragmentActivity
    ) {
        /**
         * Everything is optional here; build() does not check it, so missing values fail only when
         * the prompt is shown.
         */
        var title: String? = null
        var subtitle: String? = null
        var description: String? = null
        var negativeButtonText: String? = null
        var isForEnable: Boolean = false
        var username: String? = null
        var password: String? = null

        fun withTitle(title: String) = apply { this.title = title }

        fun withSubtitle(subtitle: String) = apply { this.subtitle = subtitle }

        fun withDescription(description: String) = apply { this.description = description }

        fun withNegativeButtonText(negativeButtonText: String) =
            apply { this.negativeButtonText = negativeButtonText }

        fun setForBiometricEnable(forBiometricEnable: Boolean) =
            apply { isForEnable = forBiometricEnable }

        fun setUser(username: String, password: String?) = apply {
            this.username = username
            this.password = password
        }

        /**
         * Builder methods return the same builder, so calls can be chained before build().
         */
        fun build() = BiometricManager(this)
    }
}
