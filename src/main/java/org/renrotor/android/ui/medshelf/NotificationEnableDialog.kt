/*
 * Shows a rounded Material alert dialog, built from a data-bound layout, that either opens this
 * app's system details settings screen or simply closes. onCreateDialog inflates the binding and
 * registers the fragment itself as the click listener for all three buttons. onClick then tells
 * the buttons apart by comparing the clicked view with each bound button.
 */
package org.renrotor.android.ui.medshelf

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.renrotor.android.R
import org.renrotor.android.databinding.NotificationEnableDialogBinding
import org.renrotor.android.util.REQUEST_NOTIFICATION_PERMISSIONS

class NotificationEnableDialog : DialogFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateDialog and read by onClick, so clicks can only be handled after the
     * dialog has been created.
     */
    private lateinit var mEnableNotificationDialogBinding: NotificationEnableDialogBinding
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded)
        // Inflated with no parent because the builder's setView attaches the root to the dialog.
        mEnableNotificationDialogBinding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.notification_enable_dialog, null, false
        )
        builder.setView(mEnableNotificationDialogBinding.root)
        mEnableNotificationDialogBinding.enableSettingsBtn.setOnClickListener(this)
        mEnableNotificationDialogBinding.enableCancelBtn.setOnClickListener(this)
        mEnableNotificationDialogBinding.buttonClose.setOnClickListener(this)
        return builder.create()
    }

    override fun getTheme(): Int {
        return R.style.DialogCorners
    }



    override fun onClick(view: View) {
        if (mEnableNotificationDialogBinding.enableSettingsBtn == view) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            // Started from the host activity rather than the fragment, so the result for
            // REQUEST_NOTIFICATION_PERMISSIONS arrives in the activity's onActivityResult.
            requireActivity().startActivityForResult(intent, REQUEST_NOTIFICATION_PERMISSIONS)
            dialog!!.dismiss()
        } else if (mEnableNotificationDialogBinding.enableCancelBtn == view) {
            dialog!!.dismiss()
        } else if (mEnableNotificationDialogBinding.buttonClose == view) {
            dialog!!.dismiss()
        }
    }
}
