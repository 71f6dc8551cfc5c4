/*
 * Dismisses its constructor's dialog whenever the view it listens on is clicked.
 */
package com.qualatro.adapters

import android.app.Dialog
import android.view.View

class DismissLogoutDialogSecondListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
