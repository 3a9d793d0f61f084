/*
 * Wraps androidx BiometricManager and the permission checks into three stateless queries. They
 * report whether biometric hardware exists, whether biometrics can be used right now, and whether
 * the app holds the biometric permission that matches the running API level. Each method
 * dereferences context with !!, so passing null throws.
 */
package org.renrotor.android.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.core.app.ActivityCompat

/**
 * A utility class to detect if biometrics fingerprint is applicable/available on device.
 */
object BiometricUtils {

    /**
     * Check if hardware is supported
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun isHardwareSupported(context: Context?): Boolean {
        val biometricManager = BiometricManager.from(context!!)
        // This is true for every result except BIOMETRIC_ERROR_NO_HARDWARE, so hardware that is
        // unavailable or has nothing enrolled still counts as supported.
        return (biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE)
    }

    /**
     * Check if fingerprint available
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun isFingerprintAvailable(context: Context?): Boolean {
        val biometricManager = BiometricManager.from(context!!)
        // Only BIOMETRIC_SUCCESS counts, so a device with hardware but no enrolled biometric
        // returns false here while isHardwareSupported returns true.
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Check if permissions granted
     */
    fun isPermissionGranted(context: Context?): Boolean {
        // USE_BIOMETRIC exists from API 28 (P) onward; earlier releases check USE_FINGERPRINT
        // instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityCompat.checkSelfPermission(context!!, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED
        } else {
            ActivityCompat.checkSelfPermission(context!!, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
        }
    }
}
