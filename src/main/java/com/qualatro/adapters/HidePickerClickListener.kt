/*
 * Click listener that hides whichever picker layout the Ref currently holds; a null element makes
 * the click do nothing.
 */
package com.qualatro.adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class HidePickerClickListener(
        private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>) : View.OnClickListener {

    override fun onClick(view: View) {
        selectedPickerView.element?.visibility = View.GONE
    }
}
