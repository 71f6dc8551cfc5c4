/*
 * Click listener that makes the meridian-in layout the open picker. It hides what the Ref holds,
 * stores clMeridianIn there and then shows it.
 */
package com.qualatro.adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class SelectMeridianInPickerListener(
        private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
        private val clMeridianIn: ConstraintLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        // The old layout must be hidden first, because after the swap the Ref no longer reaches
        // it.
        selectedPickerView.element?.visibility = View.GONE
        selectedPickerView.element = clMeridianIn
        selectedPickerView.element?.visibility = View.VISIBLE
    }
}
