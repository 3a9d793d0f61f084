/*
 * DialogFragment that shows the app_not_found_dialog layout in an AlertDialog, and its OK and
 * close buttons both only dismiss it. show adds the fragment through its own transaction but
 * returns silently once the manager has saved state, so nothing is committed after
 * onSaveInstanceState.
 */
package org.renrotor.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.renrotor.android.R
import org.renrotor.android.databinding.AppNotFoundDialogBinding

class AppNotFoundDialog : DialogFragment(), View.OnClickListener {
    private lateinit var mAppNotFoundDialogBinding: AppNotFoundDialogBinding
    /**
     * The binding is set here and read by onClick, so clicks can only be handled after this has
     * run. Inflating with a null parent leaves the layout to the AlertDialog's setView.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
            requireActivity()
        )
        val inflater = LayoutInflater.from(activity)
        mAppNotFoundDialogBinding =
            DataBindingUtil.inflate(inflater, R.layout.app_not_found_dialog, null, false)
        builder.setView(mAppNotFoundDialogBinding.root)
        mAppNotFoundDialogBinding.enableOkBtn.setOnClickListener(this)
        mAppNotFoundDialogBinding.buttonClose.setOnClickListener(this)
        return builder.create()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved) return
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }


    /**
     * Views are compared by identity against the bound buttons, and any other view is ignored.
     */
    override fun onClick(view: View) {
        if (view == mAppNotFoundDialogBinding.enableOkBtn) {
            dialog!!.dismiss()
        } else if (view == mAppNotFoundDialogBinding.buttonClose) {
            dialog!!.dismiss()
        }
    }

    companion object {
        const val TAG = "AppNotFoundDialog"
    }
}
