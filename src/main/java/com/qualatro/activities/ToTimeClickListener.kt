/*
 * Opens a 12-hour time picker on the details screen, preset to the current time, whose picked time
 * ToTimeSetListener writes into the to view.
 */
package com.qualatro.activities

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView

import java.util.Calendar

class ToTimeClickListener(private val deatils: OpportunityDeatils,  val to: TextView) : View.OnClickListener {
    override fun onClick(v: View) {
        val cal = Calendar.getInstance()
        val timeSetListener = ToTimeSetListener(this,cal)
        TimePickerDialog(deatils, timeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),false).show()
    }
}
