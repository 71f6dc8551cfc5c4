/*
 * Opens a 12-hour time picker on the details screen, preset to the current time, whose picked time
 * FromTimeSetListener writes into the from view.
 */
package com.qualatro.activities

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView

import java.util.Calendar

class FromTimeClickListener(private val deatils: OpportunityDeatils,  val from: TextView) : View.OnClickListener {
    override fun onClick(v: View) {
        val cal = Calendar.getInstance()
        val timeSetListener = FromTimeSetListener(this, cal)
        TimePickerDialog(deatils, timeSetListener, cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], false).show()
    }
}
