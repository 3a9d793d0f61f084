package org.renrotor.android.ui.login.biometric

import android.content.Context
import android.view.View
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.renrotor.android.R

/**
 * Biometric authentication password reset dialog displayed to user when the user has reset the password.
 */

class BiometricPasswordResetDialog(
    context: Context, private val biometricCallback: IBiometricCallback
) : BottomSheetDialog(context, R.style.BottomSheetDialogTheme), View.OnClickListener {

    init {
        setDialogView()
    }

    override fun onClick(v: View) {
        dismiss()
        // Only OK reports the close; the close button dismisses without notifying the callback.
        when (v.id) {
            R.id.btn_ok -> biometricCallback.onBiometricPasswordResetDialogClosed()
        }
    }

    /**
     * Method to inflate the [BottomSheetDialog] view and initialize the view components.
     */
    private fun setDialogView() {

        val view = layoutInflater.inflate(R.layout.biometric_password_reset_dialog, null)
        setContentView(view)

        (findViewById<Button>(R.id.btn_ok))!!.setOnClickListener(this)
        (findViewById<Button>(R.id.button_close_pw_reset))!!.setOnClickListener(this)
        // Back and outside taps are disabled so the dialog ends only through its buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

    }

}
