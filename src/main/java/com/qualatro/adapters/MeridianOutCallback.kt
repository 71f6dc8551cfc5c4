/*
 * Applies a picked meridian to the "out" time, the last field of the in/out pair. Five fields are
 * checked in order: hour in, minutes in, meridian in, hour out and minutes out. The first empty
 * one raises its one-button alert and returns, leaving the picker open and aetMeridianOut
 * unchanged. Once all are filled, the callback stores the value, hides the shared picker and
 * always asks setBreakHour to recompute.
 */
package com.qualatro.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

class MeridianOutCallback(private val dialog: AddHourDialog, private val aetHourIn: MaterialEditText, private val aetMinutesIn: MaterialEditText, private val aetMeridianIn: MaterialEditText, private val aetHourOut: MaterialEditText, private val aetMinutesOut: MaterialEditText, private val aetMeridianOut: MaterialEditText, private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>, private val atvWorkingHours: AppCompatTextView, private val aetBreakHour: MaterialEditText) : (String) -> Unit {
    override fun invoke(it: String) {
        if (aetHourIn.text.isNullOrEmpty())
        { //show dialog to select hour in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select hour when you in.") { MeridianOutHourInRequired() }
            return
        }

        if (aetMinutesIn.text.isNullOrEmpty())
        { //show dialog to select minutes in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select minutes when you in.") { MeridianOutMinutesInRequired() }
            return
        }

        // Example: if hour in and minutes in are filled but meridian in is empty, only the
        // meridian-in alert appears and the later fields are not checked.
        if (aetMeridianIn.text.isNullOrEmpty())
        { //show dialog to select meridian in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select meridian when you in.") { MeridianOutMeridianInRequired() }
            return
        }

        if (aetHourOut.text.isNullOrEmpty())
        { //show dialog to select hour out
            dialog.adapter.singleButtonDialog(dialog.context, "Please select hour when you out.") { MeridianOutHourOutRequired() }
            return
        }

        if (aetMinutesOut.text.isNullOrEmpty())
        { //show dialog to select minutes out
            dialog.adapter.singleButtonDialog(dialog.context, "Please select minutes when you out.") { MeridianOutMinutesOutRequired() }
            return
        }
        // The value is stored before setBreakHour runs, so that call sees the complete out time.
        aetMeridianOut.setText(it)
        selectedPickerView.element?.visibility = View.GONE
        dialog.adapter.setBreakHour(aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut, aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour)
    }
}
