/*
 * Writes a picked time into the click listener's to view in 12-hour form with an AM/PM marker, so
 * 09:30 shows as 09:30 AM in an English locale.
 */
package com.qualatro.activities

import android.app.TimePickerDialog
import android.widget.TimePicker

import java.text.SimpleDateFormat
import java.util.Calendar

class ToTimeSetListener (private val outer: ToTimeClickListener,  private val cal: Calendar) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        outer.to.text = SimpleDateFormat("hh:mm a").format(cal.getTime())
    }
}
