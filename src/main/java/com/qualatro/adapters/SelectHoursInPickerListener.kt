package com.qualatro.adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

/**
 * Switches the open picker to the hours-in panel.
 */
class SelectHoursInPickerListener(
        private val selctedPickerView: Ref.ObjectRef<ConstraintLayout?>,
        private val clHoursIn: ConstraintLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        // Hide the previous picker first so only one stays visible; dropping this leaves two
        // panels shown.
        selctedPickerView.element?.visibility = View.GONE
        selctedPickerView.element = clHoursIn
        selctedPickerView.element?.visibility = View.VISIBLE
    }
}
