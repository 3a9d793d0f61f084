/*
 * Shows the enable_storage_dialog layout in a Material alert dialog that can send the user to this
 * app's details page in system settings. onCreateDialog builds the dialog from the data-bound
 * layout and makes the fragment the listener for three buttons. show commits an add transaction
 * only if the manager has not saved its state. onClick launches settings for the settings button,
 * and every recognised button dismisses the dialog. The settings result is delivered to the host
 * activity with REQUEST_STORAGE_PERMISSIONS.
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
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.renrotor.android.R
import org.renrotor.android.databinding.EnableStorageDialogBinding
import org.renrotor.android.util.REQUEST_STORAGE_PERMISSIONS

/**
 * This class Used to show storage Permission dialog
 */
class StoragePermissionDialog : DialogFragment(),View.OnClickListener {
    /**
     * Only assigned in onCreateDialog, and listeners are attached after that, so clicks cannot see
     * it uninitialised.
     */
    private lateinit var mEnablePermissionDialogBinding: EnableStorageDialogBinding
    companion object {
        const val TAG="LocationPermissionDialog"
    }

    /**
     * Create and return Permission dialog object
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = MaterialAlertDialogBuilder(requireActivity(),R.style.MaterialAlertDialog_rounded)
            val layoutInflater = LayoutInflater.from(activity)
            // No parent and attachToRoot false, so the inflated root stays detached until the
            // builder sets it as the dialog view.
            mEnablePermissionDialogBinding=DataBindingUtil.inflate(layoutInflater, R.layout.enable_storage_dialog, null, false)
            builder.setView(mEnablePermissionDialogBinding.root)
            mEnablePermissionDialogBinding.enableSettingsBtn.setOnClickListener(this)
            mEnablePermissionDialogBinding.enableCancelBtn.setOnClickListener(this)
            mEnablePermissionDialogBinding.buttonClose.setOnClickListener(this)
            return builder.create()
        }

    override fun getTheme(): Int {
        return R.style.DialogCorners
    }
    /**
     * Show Permission alertbox
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Skipping the transaction when state is saved avoids the IllegalStateException that
        // commit would raise, at the cost of not showing the dialog.
        if (!manager.isStateSaved) {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        }
    }

    /**
     * On click Action Listener for settings, cancel or close button in permission dialog box
     * Params View
     */
    override fun onClick(view: View) {
        if(mEnablePermissionDialogBinding.enableSettingsBtn==view){
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI names this app, so the details-settings screen opens for this app
            // alone.
            val uri = Uri.fromParts("package", requireActivity().packageName, null);
            intent.data = uri;
            // Started on the activity so the activity's onActivityResult receives
            // REQUEST_STORAGE_PERMISSIONS. The fragment is dismissed immediately afterwards and
            // does not wait for the result.
            requireActivity().startActivityForResult(intent, REQUEST_STORAGE_PERMISSIONS)
            dialog!!.dismiss()
        }else if(mEnablePermissionDialogBinding.enableCancelBtn==view){
            dialog!!.dismiss()
        }else if(mEnablePermissionDialogBinding.buttonClose==view){
            dialog!!.dismiss()
        }
    }
}
