/*
 * Handles a value chosen from the hour-out picker, but only once the hour, minutes and meridian of
 * the in time are all filled. If one is missing, it shows a single-button dialog from the adapter
 * naming the first missing part, and the chosen value is dropped. Otherwise it stores the value in
 * the hour-out field, hides the open picker and passes all eight views to adapter.setBreakHour.
 */
package com.qualatro.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

class HourOutCallback(
    private val addhourDialog: AddHourDialog,
    private val aetHourIn: MaterialEditText,
    private val aetMinutesIn: MaterialEditText,
    private val aetMeridianIn: MaterialEditText,
    private val atvWorkingHours: AppCompatTextView,
    private val aetHourOut: MaterialEditText,
    private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
    private val aetMinutesOut: MaterialEditText,
    private val aetMeridianOut: MaterialEditText,
    private val aetBreakHour: MaterialEditText
) : (String) -> Unit {

    override fun invoke(it: String) {

        // The checks run in the order hour, minutes, meridian, so only the first empty in-field is
        // reported. For example, with both hour and minutes empty, the user sees only the hour
        // message.
        if (aetHourIn.text.isNullOrEmpty()) {
            addhourDialog.adapter.singleButtonDialog(
                addhourDialog.context, "Please select hour when you in."
            ) { SelectHourInAction() }
        } else if (aetMinutesIn.text.isNullOrEmpty()) {
            addhourDialog.adapter.singleButtonDialog(
                addhourDialog.context, "Please select minutes when you in."
            ) { SelectMinutesInAction() }
        } else if (aetMeridianIn.text.isNullOrEmpty()) {
            addhourDialog.adapter.singleButtonDialog(
                addhourDialog.context, "Please select meridian when you in."
            ) { SelectMeridianInAction() }
        } else if (atvWorkingHours.text.isEmpty()) {
            aetHourOut.setText(it)
            selectedPickerView.element?.visibility = View.GONE

            // This is called after setText, so the recomputation sees the new out hour.
            addhourDialog.adapter.setBreakHour(
                aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut,
                aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour
            )
        } else {
            aetHourOut.setText(it)
            selectedPickerView.element?.visibility = View.GONE
            addhourDialog.adapter.setBreakHour(
                aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut,
                aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour
            )
        }
    }
}
