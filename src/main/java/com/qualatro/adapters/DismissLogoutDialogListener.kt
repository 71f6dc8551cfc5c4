/*
 * Closes the dialog given to it when its attached view is clicked.
 */
package com.qualatro.adapters

import android.app.Dialog
import android.view.View

class DismissLogoutDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
