/*
 * Shows the enable_photos_videos_dialog layout in a Material alert dialog whose settings button
 * sends the user to this app's page in system settings. onCreateDialog inflates the data-bound
 * layout and makes the fragment the listener for the settings, cancel and close buttons. show adds
 * the fragment only while the manager's state is unsaved, and onClick either launches settings or
 * just dismisses. The settings screen's result goes back to the host activity under
 * REQUEST_STORAGE_PERMISSIONS.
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
import org.renrotor.android.databinding.EnablePhotosVideosDialogBinding
import org.renrotor.android.util.REQUEST_STORAGE_PERMISSIONS

/**
 * This class Used to show Photos/ Videos Permission dialog
 */
class PhotosAndVideosPermissionDialog : DialogFragment(),View.OnClickListener {
    /**
     * Set in onCreateDialog before the buttons get their listener, so it is ready whenever onClick
     * runs.
     */
    private lateinit var mEnablePermissionDialogBinding: EnablePhotosVideosDialogBinding
    companion object {
        const val TAG="LocationPermissionDialog"
    }

    /**
     * Create and return Permission dialog object
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = MaterialAlertDialogBuilder(requireActivity(),R.style.MaterialAlertDialog_rounded)
            val layoutInflater = LayoutInflater.from(activity)
            // Inflated without a parent so the builder can take the root view as the dialog body.
            mEnablePermissionDialogBinding=DataBindingUtil.inflate(layoutInflater, R.layout.enable_photos_videos_dialog, null, false)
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
        // commit throws IllegalStateException after the state is saved, so in that case the dialog
        // is not added and never appears.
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
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a package URI from the app's own package name, which the details-settings
            // action uses to pick which app's page to open.
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            // Launched from the activity rather than the fragment, so the result arrives in the
            // activity's onActivityResult with REQUEST_STORAGE_PERMISSIONS. The dialog closes
            // right after the launch.
            requireActivity().startActivityForResult(intent, REQUEST_STORAGE_PERMISSIONS)
            dialog!!.dismiss()
        }else if(mEnablePermissionDialogBinding.enableCancelBtn==view){
            dialog!!.dismiss()
        }else if(mEnablePermissionDialogBinding.buttonClose==view){
            dialog!!.dismiss()
        }
    }
}
