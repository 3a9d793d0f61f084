/*
 * Asks the user to confirm signing out in a Material alert dialog built from a data-bound layout.
 * onCreateDialog inflates the binding and makes the fragment the click listener for three buttons,
 * show adds the fragment through its own transaction, and onClick handles each press. Only the yes
 * button reaches the host WebViewActivity: it sends REVERSE_BRIDGE_LOGOUT_ID with an empty JSON
 * object and sets fromLogout, then dismisses. The other two buttons only dismiss.
 */
package org.renrotor.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.renrotor.android.R
import org.renrotor.android.databinding.LogoutDialogBinding
import org.renrotor.android.ui.webview.WebViewActivity
import org.renrotor.android.util.REVERSE_BRIDGE_LOGOUT_ID

class LogOutDialog : DialogFragment(),View.OnClickListener {
    /**
     * Assigned in onCreateDialog before any listener is attached, so onClick never reads it
     * uninitialised.
     */
    private lateinit var mLogOutDialogBinding: LogoutDialogBinding
    companion object {
        const val TAG="LogOutDialog"
    }

    /**
     * Create and return logout dialog object
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = MaterialAlertDialogBuilder(requireActivity(),R.style.MaterialAlertDialog_rounded)
        val layoutInflater = LayoutInflater.from(activity)
        // A null parent with attachToRoot false leaves the view unattached, so the builder can use
        // it as the dialog content.
        mLogOutDialogBinding= DataBindingUtil.inflate(layoutInflater, R.layout.logout_dialog, null, false)
        builder.setView(mLogOutDialogBinding.root)
        mLogOutDialogBinding.yesBtn.setOnClickListener(this)
        mLogOutDialogBinding.noBtn.setOnClickListener(this)
        mLogOutDialogBinding.buttonClose.setOnClickListener(this)
            return builder.create()
        }

    override fun getTheme(): Int {
        return R.style.DialogCorners
    }
    /**
     * Show logout alertbox
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Once the manager has saved its state, commit would throw IllegalStateException, so in
        // that case the dialog is skipped and nothing is shown.
        if (!manager.isStateSaved) {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        }
    }

    /**
     * On click Action Listener for Yes, No or close button in Sign Out dialog box
     * Params View
     */
    override fun onClick(view: View) {
        // The host must be a WebViewActivity, or the cast below throws. Buttons are matched by
        // identity against the binding's views, and a view that matches none is ignored.
        if (mLogOutDialogBinding.yesBtn == view) {
            (requireActivity() as WebViewActivity).reverseBridgeAction(REVERSE_BRIDGE_LOGOUT_ID, "{}")
            (requireActivity() as WebViewActivity).fromLogout = true
            dialog!!.dismiss()
                } else if (mLogOutDialogBinding.noBtn == view) {
                      dialog!!.dismiss()
        } else if (mLogOutDialogBinding.buttonClose == view) {
            dialog!!.dismiss()
        }

    }
}
