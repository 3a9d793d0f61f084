package org.renrotor.android.ui.login.biometric

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.renrotor.android.R

/**
 * Class to display a [BottomSheetDialog] to ask the user if a [Fingerprint] must be associated
 * with the current user account.
 */
class BiometricEnableDialog(context: Context, private val biometricCallback: IBiometricCallback) :
    BottomSheetDialog(
        context,
        R.style.BottomSheetDialogTheme
    ), View.OnClickListener {
    init {
        setDialogView()
    }

    override fun onClick(v: View) {
        // The dialog is dismissed before any action, so it is already gone when the callback runs
        // or settings open.
        dismiss()
        when (v.id) {
            // Close and Cancel report the same cancellation; Settings reports nothing and leaves
            // the outcome to the caller.
            R.id.button_close_enable -> biometricCallback.onBiometricEnableCancelled()
            R.id.btn_cancel -> biometricCallback.onBiometricEnableCancelled()
            R.id.btn_settings -> context.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Method to inflate the [BottomSheetDialog] view and initialize the view components.
     */
    private fun setDialogView() {
        // Back and outside taps are not disabled here, and dismissing that way goes through no
        // callback.
        val view = layoutInflater.inflate(R.layout.biometric_enable_dialog, null)
        setContentView(view)

        (findViewById<Button>(R.id.btn_cancel))!!.setOnClickListener(this)
        (findViewById<Button>(R.id.btn_settings))!!.setOnClickListener(this)
        (findViewById<Button>(R.id.button_close_enable))!!.setOnClickListener(this)
    }
}
