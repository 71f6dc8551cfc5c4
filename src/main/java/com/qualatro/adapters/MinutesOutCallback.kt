/*
 * Applies picked minutes to the "out" time. Hour in, minutes in, meridian in and hour out must
 * already be filled, and they are checked in that order. The first empty one shows its alert and
 * returns without storing anything. Meridian out is not checked here, so the minutes can be stored
 * while it is still empty. Whether or not atvWorkingHours has text, both branches store the
 * minutes, hide the shared picker and call setBreakHour.
 */
package com.qualatro.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

class MinutesOutCallback(private val dialog: AddHourDialog, private val aetHourIn: MaterialEditText, private val aetMinutesIn: MaterialEditText, private val aetMeridianIn: MaterialEditText, private val aetHourOut: MaterialEditText, private val atvWorkingHours: AppCompatTextView, private val aetMinutesOut: MaterialEditText, private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>, private val aetMeridianOut: MaterialEditText, private val aetBreakHour: MaterialEditText) : (String) -> Unit {
    override fun invoke(it: String) {
        if (aetHourIn.text.isNullOrEmpty())
        { //show dialog to select hour in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select hour when you in.") { MinutesOutHourInRequired() }
            return
        }

        if (aetMinutesIn.text.isNullOrEmpty())
        { //show dialog to select minutes in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select minutes when you in.") { MinutesOutMinutesInRequired() }
            return
        }

        if (aetMeridianIn.text.isNullOrEmpty())
        { //show dialog to select meridian in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select meridian when you in.") { MinutesOutMeridianInRequired() }
            return
        }

        if (aetHourOut.text.isNullOrEmpty())
        { //show dialog to select hour out
            dialog.adapter.singleButtonDialog(dialog.context, "Please select hour when you out.") { MinutesOutHourOutRequired() }
            return
        }

        if (atvWorkingHours.text.isEmpty())
        {
            // The minutes are written before setBreakHour so the call receives the updated field.
            aetMinutesOut.setText(it)
            selectedPickerView.element?.visibility = View.GONE
            // aetMeridianOut is passed even when it is empty, since that field is not required
            // above.
            dialog.adapter.setBreakHour(aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut, aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour)
        }
        else
        {
            aetMinutesOut.setText(it)
            selectedPickerView.element?.visibility = View.GONE
            dialog.adapter.setBreakHour(aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut, aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour)
        }
    }
}
