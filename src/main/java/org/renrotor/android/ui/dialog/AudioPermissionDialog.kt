/*
 * DialogFragment that sends the user to this app's details page in system settings, using the
 * REQUEST_AUDIO_PERMISSIONS request code. onCreateDialog inflates enable_audio_dialog into a
 * rounded Material dialog and routes three buttons to onClick. The settings button opens the
 * details page and dismisses, while cancel and close only dismiss. show skips the transaction once
 * the manager has saved state.
 */
package org.renrotor.android.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.renrotor.android.R
import org.renrotor.android.databinding.EnableAudioDialogBinding
import org.renrotor.android.util.REQUEST_AUDIO_PERMISSIONS

class AudioPermissionDialog : DialogFragment(), View.OnClickListener {
    private lateinit var mEnablePermissionDialogBinding: EnableAudioDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(
            requireActivity(),
            R.style.MaterialAlertDialog_rounded
        )
        val inflater = LayoutInflater.from(activity)
        // The binding must exist before onClick runs, because onClick compares the clicked view
        // with its buttons.
        mEnablePermissionDialogBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.enable_audio_dialog, null, false
        )
        builder.setView(mEnablePermissionDialogBinding.root)
        mEnablePermissionDialogBinding.enableSettingsBtn.setOnClickListener(this)
        mEnablePermissionDialogBinding.enableCancelBtn.setOnClickListener(this)
        mEnablePermissionDialogBinding.buttonClose.setOnClickListener(this)
        return builder.create()
    }

    override fun getTheme(): Int {
        return R.style.DialogCorners
    }


    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved) return
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

    override fun onClick(view: View) {
        if (view == mEnablePermissionDialogBinding.enableSettingsBtn) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package" scheme with this app's package name makes the settings screen open on
            // this app rather than a list.
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            // The screen is launched from the host activity, not the fragment, so the
            // REQUEST_AUDIO_PERMISSIONS result returns to that activity's onActivityResult. The
            // dialog is dismissed right after the launch.
            requireActivity().startActivityForResult(intent, REQUEST_AUDIO_PERMISSIONS)
            dialog!!.dismiss()
        } else if (view == mEnablePermissionDialogBinding.enableCancelBtn) {
            dialog!!.dismiss()
        } else if (view == mEnablePermissionDialogBinding.buttonClose) {
            dialog!!.dismiss()
        }
    }

    companion object {
        const val TAG = "MicrophonePermissionDialog"
    }
}
