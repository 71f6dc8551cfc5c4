package com.qualatro.adapters

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

class HourTextWatcher(
    private val dialog: AddHourDialog,
    private val hourIn: MaterialEditText,
    private val minutesIn: MaterialEditText,
    private val meridianIn: MaterialEditText,
    private val hourOut: MaterialEditText,
    private val minutesOut: MaterialEditText,
    private val meridianOut: MaterialEditText,
    private val workingHours: AppCompatTextView,
    private val breakHour: MaterialEditText,
    private val selectedPickerView: Ref.ObjectRef<ConstraintLayout?>,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Any edit hides the currently open picker, if there is one.
        selectedPickerView.element?.visibility = View.GONE
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Clearing the field still recomputes, so the totals drop the break instead of keeping the
        // old value.
        if ((s.isEmpty())) {
            dialog.adapter.setBreakHour(
                hourIn, minutesIn, meridianIn, hourOut, minutesOut, meridianOut, workingHours, breakHour
            )
            return
        }
        try {
            var workingDate = s.toString()

            // Only the local copy gets the leading zero, and s is left unchanged. For example,
            // "13" is checked as "013", while "1:" is left as it is.
            if ((workingDate.isNotEmpty() && workingDate.length == 2 && (workingDate.toIntOrNull() ?: 0) > 12)) {
                workingDate = "0" + s.toString()
            }
            // Four or more characters without a colon make split(":")[1] throw. The outer catch
            // then clears the field.
            if ((
                    workingDate.isNotEmpty() && workingDate.length > 3 && workingDate.split(":")[1].toInt() > 59
                    )
            ) {
                // Drops the last typed digit when the minutes pass 59. For example, "01:65"
                // becomes "01:6". Editing s here fires the watcher again with the shorter text,
                // which does the rest, so this call stops.
                s.delete(s.length - 1, s.length)
                return
            }
            // Keep the input in hh:mm form by moving or inserting the colon
            if (s.isNotEmpty() && s.length % 3 == 0 && ':' == s[s.length - 1]) {
                s.delete(s.length - 1, s.length)
                return
            }
            // At length 3 with a final digit and no colon yet, the colon goes before that digit.
            // For example, "123" becomes "12:3", while "1:3" stays.
            if (s.isNotEmpty() && s.length % 3 == 0 && s[s.length - 1].isDigit() && TextUtils.split(
                    s.toString(), ":"
                ).size < 2
            ) {
                s.insert(s.length - 1, ":")
                return
            }
            // Length 5 means a complete hh:mm. Both values are turned into minutes, so "08:30" is
            // 510. A break longer than the working time shows the dialog and does not recompute.
            if (breakHour.text.toString().length == 5) {
                try {
                    val workingHour = workingHours.text.toString().split(":")
                    val breakTime = breakHour.text.toString().split(":")
                    val workingHrMins = workingHour[0].toInt() * 60 + workingHour[1].toInt()
                    val breakMins = breakTime[0].toInt() * 60 + breakTime[1].toInt()
                    if (breakMins > workingHrMins) {
                        dialog.adapter.singleButtonDialog(dialog.context, "Please enter valid bearkHour") {

                        }
                    } else {
                        dialog.adapter.setBreakHour(
                            hourIn,
                            minutesIn,
                            meridianIn,
                            hourOut,
                            minutesOut,
                            meridianOut,
                            workingHours,
                            breakHour
                        )
                    }
                } catch (e: Exception) {
                }
            } else if (breakHour.text.toString().length == 4) {
                // At length 4, "h:mm" is complete, while "hh:m" runs the check early only when the
                // minutes tens digit is above 5.
                if (breakHour.text.toString()[1] == ':' || breakHour.text.toString()[3].toString().toInt() > 5) {
                    try {
                        val workingHour = workingHours.text.toString().split(":")
                        val breakTime = breakHour.text.toString().split(":")
                        val workingHrMins = workingHour[0].toInt() * 60 + workingHour[1].toInt()
                        val breakMins = breakTime[0].toInt() * 60 + breakTime[1].toInt()
                        if (breakMins > workingHrMins) {
                            dialog.adapter.singleButtonDialog(dialog.context, "Please enter valid bearkHour") {

                            }
                        } else {
                            dialog.adapter.setBreakHour(
                                hourIn,
                                minutesIn,
                                meridianIn,
                                hourOut,
                                minutesOut,
                                meridianOut,
                                workingHours,
                                breakHour
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse failure clears the break field before the dialog is shown.
            breakHour.setText("")
            dialog.adapter.singleButtonDialog(dialog.context, "Please enter valid bearkHour") {}
            return
        }
    }
}
