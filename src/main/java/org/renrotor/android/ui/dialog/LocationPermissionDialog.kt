/*
 * Builds the location-permission variant of the settings prompt: a rounded Material dialog whose
 * buttons either open this app's system settings page or just close. onCreateDialog creates the
 * binding and wires the three buttons to this fragment, and onClick dispatches on which of those
 * views was pressed. Unlike the camera and Bluetooth dialogs, it declares no TAG constant, so
 * callers supply their own tag to show.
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
import org.renrotor.android.databinding.EnablePermissionDialogBinding
import org.renrotor.android.util.REQUEST_LOCATION_PERMISSIONS

class LocationPermissionDialog : DialogFragment(), View.OnClickListener {
  private lateinit var mEnablePermissionDialogBinding: EnablePermissionDialogBinding

  /**
   * Must run before any click, since onClick reads the lateinit binding assigned here.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded)
    mEnablePermissionDialogBinding = DataBindingUtil.inflate(
      LayoutInflater.from(activity),
      R.layout.enable_permission_dialog,
      null,
      false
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
    // When the manager has already saved its state, the dialog is dropped instead of letting
    // commit throw.
    if (manager.isStateSaved.not()) {
      val transaction = manager.beginTransaction()
      transaction.add(this, tag)
      transaction.commit()
    }
  }

  override fun onClick(view: View) {
    when (view) {
      mEnablePermissionDialogBinding.enableSettingsBtn -> {
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // For a package name such as org.renrotor.android this yields
        // package:org.renrotor.android, the form the app details settings screen expects.
        val uri: Uri = Uri.fromParts("package", requireActivity().packageName, null)
        i.data = uri
        requireActivity().startActivityForResult(i, REQUEST_LOCATION_PERMISSIONS)
        dialog!!.dismiss()
      }
      // Dismisses without opening settings, leaving the permission unchanged.
      mEnablePermissionDialogBinding.enableCancelBtn -> {
        dialog!!.dismiss()
      }
      mEnablePermissionDialogBinding.buttonClose -> {
        dialog!!.dismiss()
      }
    }
  }
}
