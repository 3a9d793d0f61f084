/*
 * Callbacks the settings view model uses to hand switch changes to its screen.
 */
package org.renrotor.android.ui.settings

interface BiometricSettingsNavigator {
    fun onSettingsChanged(isChecked: Boolean)
    fun onPasswordAuthenticationSuccess(password: String)
}
