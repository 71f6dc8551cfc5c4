/*
 * Click listener that makes the hours-in layout the open picker. It hides what the Ref holds,
 * stores clHoursIn there and then shows it.
 */
package com.qualatro.adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class SelectHoursInPickerListener(
        private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
        private val clHoursIn: ConstraintLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        // The old layout must be hidden first, because after the swap the Ref no longer reaches
        // it.
        selectedPickerView.element?.visibility = View.GONE
        selectedPickerView.element = clHoursIn
        selectedPickerView.element?.visibility = View.VISIBLE
    }
}
