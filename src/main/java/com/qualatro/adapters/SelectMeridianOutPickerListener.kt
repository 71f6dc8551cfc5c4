/*
 * Click listener that makes the meridian-out layout the open picker. It hides what the Ref holds,
 * stores clMeridianOut there and then shows it.
 */
package com.qualatro.adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class SelectMeridianOutPickerListener(
        private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
        private val clMeridianOut: ConstraintLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        // The old layout must be hidden first, because after the swap the Ref no longer reaches
        // it.
        selectedPickerView.element?.visibility = View.GONE
        selectedPickerView.element = clMeridianOut
        selectedPickerView.element?.visibility = View.VISIBLE
    }
}
