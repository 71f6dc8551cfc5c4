/*
 * Applies a picked meridian to the "in" time of an AddHourDialog. Hour in and minutes in must be
 * filled first. The first empty one raises a one-button alert through dialog.adapter and returns
 * with nothing changed. Otherwise the current picker is hidden and aetMeridianIn takes the value.
 * setBreakHour then runs only if atvWorkingHours already has text.
 */
package com.qualatro.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

/**
 * selectedPickerView is a shared Ref, so the picker that gets hidden is whichever one the Ref
 * holds when invoke runs.
 */
class MeridianInCallback(private val dialog: AddHourDialog, private val aetHourIn: MaterialEditText, private val aetMinutesIn: MaterialEditText, private val atvWorkingHours: AppCompatTextView, private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>, private val aetMeridianIn: MaterialEditText, private val aetHourOut: MaterialEditText, private val aetMinutesOut: MaterialEditText, private val aetMeridianOut: MaterialEditText, private val aetBreakHour: MaterialEditText) : (String) -> Unit {
    override fun invoke(it: String) {
        if (aetHourIn.text.isNullOrEmpty())
        { //show dialog to select hour in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select hour when you in.") { MeridianInHourInRequired() }
            return
        }

        if (aetMinutesIn.text.isNullOrEmpty())
        { //show dialog to select minutes in
            dialog.adapter.singleButtonDialog(dialog.context, "Please select minutes when you in.") { MeridianInMinutesInRequired() }
            return
        }

        if (atvWorkingHours.text.isEmpty())
        {
            selectedPickerView.element?.visibility = View.GONE
            aetMeridianIn.setText(it)
        }
        else
        {
            selectedPickerView.element?.visibility = View.GONE
            // Because the meridian is written first, setBreakHour receives aetMeridianIn already
            // holding the new value.
            aetMeridianIn.setText(it)
            dialog.adapter.setBreakHour(aetHourIn, aetMinutesIn, aetMeridianIn, aetHourOut, aetMinutesOut, aetMeridianOut, atvWorkingHours, aetBreakHour)
        }
    }
}
