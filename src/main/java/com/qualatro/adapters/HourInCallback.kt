/*
 * Handles a value chosen from the hour-in picker. It writes the value into the hour-in field,
 * hides the open picker and passes all six time fields, plus the working-hours and break-hour
 * views, to adapter.setBreakHour. The picker is found through the Ref, which this callback reads
 * but never reassigns.
 */
package com.qualatro.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

/**
 * The Ref is a mutable box, so this callback sees whichever picker a select listener built with
 * the same instance last stored.
 */
class HourInCallback(
    private val addhourDialog: AddHourDialog,
    private val atvWorkingHours: AppCompatTextView,
    private val aetHourIn: MaterialEditText,
    private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
    private val aetMinutesIn: MaterialEditText,
    private val aetMeridianIn: MaterialEditText,
    private val aetHourOut: MaterialEditText,
    private val aetMinutesOut: MaterialEditText,
    private val aetMeridianOut: MaterialEditText,
    private val aetBreakHour: MaterialEditText
) : (String) -> Unit {

    override fun invoke(it: String) {
        if (atvWorkingHours.text.isEmpty()) {
            aetHourIn.setText(it)
            selectedPickerView.element?.visibility = View.GONE

            // This runs after setText, so setBreakHour reads the hour just chosen rather than the
            // previous one.
            addhourDialog.adapter.setBreakHour(
                aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut, aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour
            )
        } else {
            aetHourIn.setText(it)
            selectedPickerView.element?.visibility = View.GONE
            addhourDialog.adapter.setBreakHour(
                aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut, aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour
            )
        }
    }
}
