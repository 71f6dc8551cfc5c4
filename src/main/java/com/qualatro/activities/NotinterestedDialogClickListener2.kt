/*
 * Closes the given dialog each time the view it is attached to is clicked.
 */
package com.qualatro.activities

import android.app.Dialog
import android.view.View

class NotinterestedDialogClickListener2(private val disconnect: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        disconnect.dismiss()
    }
}
