/*
 * Writes a picked time into the click listener's from view in 12-hour form with an AM/PM marker,
 * so 14:05 shows as 02:05 PM in an English locale.
 */
package com.qualatro.activities

import android.app.TimePickerDialog
import android.widget.TimePicker

import java.text.SimpleDateFormat
import java.util.Calendar

class FromTimeSetListener(private val outer: FromTimeClickListener, private val cal: Calendar) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        outer.from.text = SimpleDateFormat("hh:mm a").format(cal.getTime())
    }
}
