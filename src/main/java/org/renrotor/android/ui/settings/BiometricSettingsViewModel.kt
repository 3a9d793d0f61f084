/*
 * Holds the biometric switch state for the settings screen and forwards switch changes to the
 * navigator. It persists a value through updateBiometricEnabled whenever the setting is turned off
 * or set explicitly.
 */
package org.renrotor.android.ui.settings

import androidx.databinding.ObservableBoolean
import org.renrotor.android.data.DataManager
import org.renrotor.android.rx.SchedulerProvider
import org.renrotor.android.ui.base.BaseViewModel

/**
 * ViewModel for the [BiometricSettingsActivity] screen.
 */
class BiometricSettingsViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
        BaseViewModel<BiometricSettingsNavigator?>(dataManager, schedulerProvider) {
    val biometricSettingsEnabled: ObservableBoolean = ObservableBoolean(false)

    fun onSettingsChanged(isChecked: Boolean) {
        if (!isChecked) {
            this.updateBiometricEnabled(false)
        }
        // Runs for both values, after any off-write above; navigator!! throws if setNavigator has
        // not been called.
        navigator!!.onSettingsChanged(isChecked)
    }

    val username: String?
        get() = preferencesHelper.fetchUsername()

    val password: String
        get() = dataManager.decryptedPassword()

    fun setBiometricSettingsEnabled(biometricSettingsEnabled: Boolean) {
        this.biometricSettingsEnabled.set(biometricSettingsEnabled)
        this.updateBiometricEnabled(biometricSettingsEnabled)
    }

}
