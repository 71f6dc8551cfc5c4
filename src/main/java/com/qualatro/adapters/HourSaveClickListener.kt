/*
 * Handles the save button of an hour-entry dialog by checking that in and out times, a rating and,
 * for low ratings, a reason are filled, showing one adapter message dialog for the first problem
 * found. The two 12-hour clock entries become Calendar values on one shared date, and their
 * millisecond difference goes to the adapter's getDate, whose text is split at colons. The break
 * field's length then picks a save branch. Each branch checks the break against the worked
 * minutes, builds decimal-hour strings and hands a string map keyed by the shift id to the
 * adapter's HourUpdateValue along with the dialog. The adapter, context and shift data are all
 * read from the outer AddHourDialog.
 */
package com.qualatro.adapters

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatEditText
import com.qualatro.model.dataModel
import com.rengwuxian.materialedittext.MaterialEditText
import java.util.Calendar
import kotlin.math.ceil

internal class HourSaveClickListener(
    private val outer: AddHourDialog,
    private val aetHourIn: MaterialEditText,
    private val aetMinutesIn: MaterialEditText,
    private val aetMeridianIn: MaterialEditText,
    private val aetHourOut: MaterialEditText,
    private val aetMinutesOut: MaterialEditText,
    private val aetMeridianOut: MaterialEditText,
    private val rbClinic: RatingBar,
    private val aetReason: AppCompatEditText,
    private val aetBreakHour: MaterialEditText,
    private val dialog: AlertDialog
) :
    View.OnClickListener {
    /**
     * Custom getters read through outer on every access, so they always reflect whatever adapter,
     * context and data the outer dialog currently holds.
     */
    private val adapter: ShiftsAdapter get() = outer.adapter
    private val context: Context get() = outer.context
    private val data: dataModel get() = outer.data

    /**
     * Checks run in a fixed order and only the first failing one shows a dialog; nothing is saved
     * unless every check passes and the time difference is positive.
     */
    override fun onClick(view: View) {
        if (aetHourIn.text.isNullOrEmpty()) {
            adapter.singleButtonDialog(context, "Please select hour when you in.") {}
        } else if (aetMinutesIn.text.isNullOrEmpty()) {
            adapter.singleButtonDialog(context, "Please select minutes when you in.") {}
        } else if (aetMeridianIn.text.isNullOrEmpty()) {
            adapter.singleButtonDialog(context, "Please select meridian when you in.") {}
        } else if (aetHourOut.text.isNullOrEmpty()) {
            adapter.singleButtonDialog(context, "Please select hour when you out.") {}
        } else if (aetMinutesOut.text.isNullOrEmpty()) {
            adapter.singleButtonDialog(context, "Please select minutes when you out.") {}
        } else if (aetMeridianOut.text.isNullOrEmpty()) {
            adapter.singleButtonDialog(context, "Please select meridian when you out.") {}
        } else if (rbClinic.rating.toInt() == 0) {
            adapter.singleButtonDialog(context, "Please indicate A Rating.") {}
        } else {
            // After truncation, ratings of 1 and 2 require a reason; the return leaves onClick
            // without building or sending anything.
            if (rbClinic.rating.toInt() < 3) {
                if (aetReason.text.toString().isEmpty()) {
                    adapter.singleButtonDialog(context, "Please enter reason of low rating .") {}
                    return
                }
            }
            // Both times are put on the same fixed date so only the clock times are compared.
            val calendarOut = Calendar.getInstance()
            // Any fixed date works, since only the difference is used.
            calendarOut.set(Calendar.YEAR, 2000)
            calendarOut.set(Calendar.MONTH, Calendar.FEBRUARY)
            calendarOut.set(Calendar.DAY_OF_MONTH, 1)

            // Converts 12-hour text to HOUR_OF_DAY: "PM" adds 12 except for 12 PM, which stays 12,
            // while any other meridian text is treated as AM, with 12 AM mapped to 0. Examples: 5
            // PM gives 17, 12 PM gives 12, 12 AM gives 0.
            if (aetMeridianOut.text.toString().contentEquals("PM")) {

                if (aetHourOut.text.toString().toInt() == 12) {
                    calendarOut.set(Calendar.HOUR_OF_DAY, aetHourOut.text.toString().toInt())
                } else {
                    calendarOut.set(Calendar.HOUR_OF_DAY, aetHourOut.text.toString().toInt() + 12)
                }
            } else {

                if (aetHourOut.text.toString().toInt() == 12) {
                    calendarOut[Calendar.HOUR_OF_DAY] = 0
                } else {
                    calendarOut.set(Calendar.HOUR_OF_DAY, aetHourOut.text.toString().toInt())
                }

            }


            // Seconds and milliseconds are zeroed so leftover values from Calendar.getInstance
            // cannot skew the difference.
            calendarOut.set(Calendar.MINUTE, aetMinutesOut.text.toString().toInt())
            calendarOut.set(Calendar.SECOND, 0)
            calendarOut.set(Calendar.MILLISECOND, 0)


            // The in time is built exactly like the out time, on the same date, so the two are
            // comparable.
            val calendarIn = Calendar.getInstance()
            calendarIn.set(Calendar.YEAR, 2000)
            calendarIn.set(Calendar.MONTH, Calendar.FEBRUARY)
            calendarIn.set(Calendar.DAY_OF_MONTH, 1)

            if (aetMeridianIn.text.toString().contentEquals("PM")) {

                if (aetHourIn.text.toString().toInt() == 12) {
                    calendarIn.set(Calendar.HOUR_OF_DAY, aetHourIn.text.toString().toInt())
                } else {
                    calendarIn.set(Calendar.HOUR_OF_DAY, aetHourIn.text.toString().toInt() + 12)
                }

            } else {

                if (aetHourIn.text.toString().toInt() == 12) {
                    calendarIn[Calendar.HOUR_OF_DAY] = 0
                } else {
                    calendarIn.set(Calendar.HOUR_OF_DAY, aetHourIn.text.toString().toInt())
                }

            }

            calendarIn.set(Calendar.MINUTE, aetMinutesIn.text.toString().toInt())
            calendarIn.set(Calendar.SECOND, 0)
            calendarIn.set(Calendar.MILLISECOND, 0)

            val millisecondO = calendarOut.timeInMillis
            val millisecondI = calendarIn.timeInMillis

            // Example: in at 9:00 AM and out at 5:30 PM gives 17:30 minus 9:00, which is 8.5 hours
            // or 30,600,000 ms. An out time at or before the in time, such as 10 PM to 6 AM,
            // yields zero or less and ends in the else branch at the bottom.
            val timeDifferenceMillis:Long = millisecondO- millisecondI

            // The code below treats the first colon-separated piece as hours and the second as
            // minutes.
            val total_value = adapter.getDate(timeDifferenceMillis,"").toString().split(":")

            // Break text is routed by length: 5 is "HH:MM", 4 passes as "H:MM" or when its last
            // character is above 5, empty is filled in as "00:00", and lengths 1 to 4 otherwise get
            // an error dialog.
            if (timeDifferenceMillis > 0){
                if (aetBreakHour.text.toString().length == 5) {
                    val breakTime = aetBreakHour.text.toString().split(":")
                    // Example: 8 hours 30 minutes gives 8*60+30 = 510 worked minutes.
                    val workingHrMins = total_value[0].toInt().times(60) + total_value[1].toInt()
                    val breakMins = breakTime[0].toInt().times(60) + breakTime[1].toInt()
                    // A break of "01:30" is 90 minutes and passes against 510; a break equal to
                    // the worked minutes is still accepted, and only a strictly larger one is
                    // rejected.
                    if (breakMins > workingHrMins) {
                        adapter.singleButtonDialog(
                            context,
                            "Please enter valid bearkHour"
                        ) {}
                    } else {
                        // Start and end are sent as the raw field text, such as "9:00 AM", not as
                        // 24-hour values.
                        val val_start: String =
                            aetHourIn.text.toString() + ":" + aetMinutesIn.text.toString() + " " + aetMeridianIn.text.toString()
                        val val_end: String =
                            aetHourOut.text.toString() + ":" + aetMinutesOut.text.toString() + " " + aetMeridianOut.text.toString()
                        // Minutes are turned into hundredths of an hour.
                        val minutes: Double =
                            total_value[1].let { if (it.length == 1) "${it}0" else it }.toDouble() * 100 / 60
                        // ceil rounds the hundredths up, and a one-digit result gets a leading
                        // zero. Example: 20 minutes gives 33.33, then "34"; 5 minutes gives 8.33,
                        // then "9", then "09".
                        var min = ceil(minutes).toInt().toString()
                        min = if (min.length == 1) ("0$min") else min
                        var total_hours = "${total_value[0]}.${min}"
                        // In this branch the break field is always five characters, so this
                        // default is always replaced below.
                        var break_hour = "0.0"
                        if (aetBreakHour.text.toString().isNotEmpty()) {
                            val break_t: List<String> = aetBreakHour.text.toString().split(":")
                            // The break minutes go through the same hundredths conversion; "01:30"
                            // gives 30*100/60 = 50, so break_hour becomes "01.50".
                            val bkmin: Double =
                                break_t.size.let { if (it > 1)break_t[1].let { if (it.length == 1) "${it}0" else it }.toDouble() * 100 / 60 else 0.0 }
                            var bkminFinal = ceil(bkmin).toInt().toString()
                            bkminFinal = if (bkminFinal.length == 1) ("0$bkminFinal") else bkminFinal
                            break_hour = "${break_t[0]}.${bkminFinal}"
                        }
                        // Only one leading "0" is removed, so "08.34" becomes "8.34" and "01.50"
                        // becomes "1.50".
                        if (total_hours
                                .substring(0, 1) == "0"
                        ) total_hours =
                            total_hours.substring(1, total_hours.length)
                        if (break_hour
                                .substring(0, 1) == "0"
                        ) break_hour =
                            break_hour.substring(1, break_hour.length)
                        // Every value is sent as a string, and "rate" carries the truncated
                        // integer rating.
                        val hashMap: HashMap<String, String> =
                            HashMap()
                        hashMap["shift_id"] = data.id
                        hashMap["hours"] = total_hours
                        hashMap["break"] = break_hour
                        hashMap["rate"] = rbClinic.rating.toInt().toString()
                        hashMap["reason"] = aetReason.text.toString()
                        hashMap["start_real"] = val_start
                        hashMap["end_real"] = val_end
                        // The dialog is passed along to the adapter; this class never dismisses it
                        // itself.
                        adapter.HourUpdateValue(hashMap,data,dialog)
                    }
                } else if (aetBreakHour.text.toString().length == 4 && (aetBreakHour.text.toString()[1] == ':' || aetBreakHour.text.toString()[3].toString().toInt() > 5)) {
                    // Example: "1:30" splits into ["1","30"], giving 90 break minutes, which is
                    // then compared with the worked minutes as in the five-character branch.
                    val breakTime = aetBreakHour.text.toString().split(":")
                    val  workingHrMins=total_value[0].toInt().times(60)+total_value[1].toInt()
                    val breakMins=breakTime[0].toInt().times(60)+breakTime[1].toInt()
                    if (breakMins > workingHrMins){
                        adapter.singleButtonDialog(
                            context,
                            "Please enter valid bearkHour"
                        ){}
                    }else{
                        // From here the save steps match the five-character branch.
                        val val_start: String = aetHourIn.text.toString() + ":" + aetMinutesIn.text.toString() + " " + aetMeridianIn.text.toString()
                        val val_end: String = aetHourOut.text.toString() + ":" + aetMinutesOut.text.toString() + " " + aetMeridianOut.text.toString()
                        val minutes: Double = total_value[1].let { if (it.length == 1) "${it}0" else it }.toDouble() * 100 / 60
                        var min = ceil(minutes).toInt().toString()
                        min = if (min.length == 1) ("0$min") else min
                        var total_hours = "${total_value[0]}.${min}"
                        var break_hour = "0.0"
                        if (aetBreakHour.text.toString().isNotEmpty()) {
                            val break_t: List<String> = aetBreakHour.text.toString().split(":")
                            // Rounded up and padded as in the 5-character branch. Example: "1:05"
                            // -> 5*100/60 = 8.33, giving "1.09".
                            val bkmin: Double =break_t.size.let {if (it > 1) break_t[1].let{ if (it.length == 1) "${it}0" else it }.toDouble() * 100 / 60 else 0.0}
                            var bkminFinal = ceil(bkmin).toInt().toString()
                            bkminFinal = if (bkminFinal.length == 1) ("0$bkminFinal") else bkminFinal
                            break_hour = "${break_t[0]}.${bkminFinal}"
                        }
                        if (total_hours.substring(0, 1) == "0") total_hours = total_hours.substring(1, total_hours.length)
                        if (break_hour.substring(0, 1) == "0") break_hour = break_hour.substring(1, break_hour.length)
                        val hashMap: HashMap<String, String> = HashMap()
                        hashMap["shift_id"] = data.id
                        hashMap["hours"] = total_hours
                        hashMap["break"] = break_hour
                        hashMap["rate"] = rbClinic.rating.toInt().toString()
                        hashMap["reason"] = aetReason.text.toString()
                        hashMap["start_real"] = val_start
                        hashMap["end_real"] = val_end
                        adapter.HourUpdateValue(hashMap,data,dialog)
                    }
                } else if (aetBreakHour.text.toString().isEmpty()) {
                    // Writing "00:00" into the field makes it visible to the user and makes the
                    // non-empty check below true.
                    aetBreakHour.setText("00:00")
                    val breakTime = aetBreakHour.text.toString().split(":")
                    val  workingHrMins = total_value[0].toInt().times(60)+total_value[1].toInt()
                    // With "00:00" the break is 0 minutes, which never exceeds the worked minutes,
                    // so this branch always goes on to save.
                    val breakMins = breakTime[0].toInt().times(60)+breakTime[1].toInt()
                    if (breakMins > workingHrMins){
                        adapter.singleButtonDialog(
                            context,
                            "Please enter valid bearkHour"
                        ){}
                    }else {
                        val val_start: String =
                            aetHourIn.text.toString() + ":" + aetMinutesIn.text.toString() + " " + aetMeridianIn.text.toString()
                        val val_end: String =
                            aetHourOut.text.toString() + ":" + aetMinutesOut.text.toString() + " " + aetMeridianOut.text.toString()
                        val minutes: Double =
                            total_value[1].let { if (it.length == 1) "${it}0" else it }.toDouble() * 100 / 60
                        var min = ceil(minutes).toInt().toString()
                        min = if (min.length == 1) ("0$min") else min
                        var total_hours = "${total_value[0]}.${min}"

                        var break_hour = "0.0"
                        if (aetBreakHour.text.toString().isNotEmpty()) {
                            val break_t: List<String> = aetBreakHour.text.toString().split(":")
                            // Unlike the other branches, this one uses integer division, which
                            // truncates instead of rounding up, and it adds no zero padding. With
                            // "00:00" it gives 0, so break_hour is "00.0".
                            val bkmin: Int = break_t.size.let {
                                if (it > 1) {
                                    break_t[1].let {
                                        if (it.length == 1) "${it}0" else it
                                    }.toInt() * 100 / 60
                                } else 0
                            }
                            val bkminFinal = bkmin.toString()
                            break_hour = "${break_t[0]}.${bkminFinal}"
                        }
                        if (total_hours.substring(0, 1) == "0") total_hours =
                            total_hours.substring(1, total_hours.length)
                        // Stripping one leading zero turns "00.0" into "0.0", the break value this
                        // branch sends.
                        if (break_hour.substring(0, 1) == "0") break_hour =
                            break_hour.substring(1, break_hour.length)
                        val hashMap: HashMap<String, String> =
                            HashMap()
                        hashMap["shift_id"] = data.id
                        hashMap["hours"] = total_hours
                        hashMap["break"] = break_hour
                        hashMap["rate"] = rbClinic.rating.toInt().toString()
                        hashMap["reason"] = aetReason.text.toString()
                        hashMap["start_real"] = val_start
                        hashMap["end_real"] = val_end
                        adapter.HourUpdateValue(hashMap,data,dialog)
                    }
                }
                else if (aetBreakHour.text.toString().length == 1 || aetBreakHour.text.toString().length == 2 || aetBreakHour.text.toString().length == 3 || aetBreakHour.text.toString().length == 4){
                    // Reached for one to four characters that matched no earlier branch, such as
                    // "130" or "1:3".
                    adapter.singleButtonDialog(context,"Please enter valid bearkHour"){
                    }
                }
            }
            else{
                // Shown when the out time is not after the in time on the shared date.
                adapter.singleButtonDialog(context,"Please Select Your Hour Accurately."){

                }
            }
        }
    }
}
