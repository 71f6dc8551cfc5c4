/*
 * Handles a value chosen from the minutes-in picker. If the hour-in field is empty, it shows a
 * single-button dialog asking for the hour first and discards the value. Otherwise it writes the
 * minutes, hides the open picker and hands all eight views to adapter.setBreakHour.
 */
package com.qualatro.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

class MinutesInCallback(
    private val addhourDialog: AddHourDialog,
    private val aetHourIn: MaterialEditText,
    private val atvWorkingHours: AppCompatTextView,
    private val aetMinutesIn: MaterialEditText,
    private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
    private val aetMeridianIn: MaterialEditText,
    private val aetHourOut: MaterialEditText,
    private val aetMinutesOut: MaterialEditText,
    private val aetMeridianOut: MaterialEditText,
    private val aetBreakHour: MaterialEditText
) : (String) -> Unit {

    override fun invoke(it: String) {
        // isNullOrEmpty covers a null Editable as well as empty text. Only hour-in is required
        // here, so the minutes can be set before the meridian.
        if (aetHourIn.text.isNullOrEmpty()) {

            addhourDialog.adapter.singleButtonDialog(
                addhourDialog.context, "Please select hour when you in."
            ) { SelectHourInForMinutesAction() }
        } else if (atvWorkingHours.text.isEmpty()) {
            aetMinutesIn.setText(it)
            selectedPickerView.element?.visibility = View.GONE

            // This follows setText, so setBreakHour reads the newly chosen minutes.
            addhourDialog.adapter.setBreakHour(
                aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut,
                aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour
            )
        } else {
            aetMinutesIn.setText(it)
            selectedPickerView.element?.visibility = View.GONE
            addhourDialog.adapter.setBreakHour(
                aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut,
                aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour
            )
        }
    }
}
