package org.renrotor.android.ui.login.biometric

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.renrotor.android.R

/**
 * Biometric authentication error dialog displayed to user in case of an error during authentication.
 */
class BiometricAuthErrorDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogTheme), View.OnClickListener {

    init {
        setDialogView()
    }

    /**
     * Both the OK and the close button end here, so this dialog only closes and reports nothing to
     * any callback.
     */
    override fun onClick(v: View) {
        dismiss()
    }

    /**
     * Method to inflate the [BottomSheetDialog] view and initialize the view components.
     */
    private fun setDialogView() {

        val view = layoutInflater.inflate(R.layout.biometric_auth_error_dialog, null)
        setContentView(view)

        (findViewById<Button>(R.id.btn_ok))!!.setOnClickListener(this)
        (findViewById<Button>(R.id.button_close_error))!!.setOnClickListener(this)
        // Back presses and outside taps are disabled, so only the two buttons can close the
        // dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

    }

    /**
     * Method to set description for [BiometricAuthErrorDialog]
     *
     * @param desc description to be displayed in [BiometricAuthErrorDialog]
     */

    fun setDescription(desc: String?) {
        // A null description keeps whatever text the layout already holds.
        desc?.let {
            val dialogBody = findViewById<TextView>(R.id.biometric_error_content)!!
            dialogBody.text = desc
        }
    }


}
