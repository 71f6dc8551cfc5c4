/*
 * Builds, shows and fills a dialog for entering a record's actual in and out times, break length,
 * clinic rating and reason. show() inflates the add_hour_dialog layout, shows it and looks up its
 * views. It then hands those views to separate objects: list pickers for hours, minutes and AM/PM,
 * overlay views that open those pickers, a break-field text watcher and an update-button listener.
 * All picker-related objects share one mutable holder for the open picker panel. When the record
 * has both start and end values, the fields are prefilled from it and the adapter's setBreakHour
 * runs on them.
 */
package com.qualatro.adapters

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.model.dataModel
import com.rengwuxian.materialedittext.MaterialEditText
import kotlin.jvm.internal.Ref

/**
 * adapter supplies setBreakHour for the prefill. context must be a MainScreen, because show()
 * casts it to one and the cast throws otherwise. data holds the values used to prefill the fields.
 */
class AddHourDialog(
    val adapter: ShiftsAdapter,
    val context: Context,
    val data: dataModel
){

    /**
     * Order matters here. The dialog is shown before any view lookup. Listeners are attached
     * before prefilling, so the break field's setText near the end already reaches
     * HourTextWatcher.
     */
    fun show() {

        // Hours run 01 to 12, with AM/PM in a separate list, and minutes go in five-minute steps.
        // A prefilled time such as 09:07 still shows as text even though 07 is not a picker
        // choice.
        val hours = arrayListOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
        val minutes = arrayListOf("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55")
        val amOrPmHours = arrayListOf("AM", "PM")
        // Single mutable cell, starting out null, passed to every picker listener and callback so
        // they all read and replace the same reference to the open picker panel.
        val selectedPickerView = Ref.ObjectRef<ConstraintLayout?>()

        // The content view is passed only as the parent for layout parameters. attachToRoot is
        // false because the dialog takes the view through setView instead.
        val dialogView = LayoutInflater.from(context).inflate(
            R.layout.add_hour_dialog,
            (context as MainScreen).findViewById<ViewGroup>(android.R.id.content),
            false
        )
        val dialog = AlertDialog.Builder(context).create()
        // Clears the default window background so only the layout's own background is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setView(dialogView)
        // Must come before the lookups below. An AlertDialog installs the view set on it only when
        // it is created on first show, so findViewById before this returns null and the !! would
        // throw.
        dialog.show()

        // Each !! throws a NullPointerException if the layout lacks that id, so renaming an id in
        // add_hour_dialog breaks the dialog as soon as it opens.
        val atvWorkingHours = dialog.findViewById<AppCompatTextView>(R.id.atvWorkingHours)!!
        val aetHourIn = dialog.findViewById<MaterialEditText>(R.id.aetHourIn)!!
        val aetHourOut = dialog.findViewById<MaterialEditText>(R.id.aetHourOut)!!
        val aetMinutesIn = dialog.findViewById<MaterialEditText>(R.id.aetMinutesIn)!!
        val aetMinutesOut = dialog.findViewById<MaterialEditText>(R.id.aetMinutesOut)!!
        val aetMeridianIn = dialog.findViewById<MaterialEditText>(R.id.aetMeridianIn)!!
        val aetMeridianOut = dialog.findViewById<MaterialEditText>(R.id.aetMeridianOut)!!
        val aetBreakHour = dialog.findViewById<MaterialEditText>(R.id.aetBreakHour)!!
        val rbClinic = dialog.findViewById<RatingBar>(R.id.rbClinic)!!
        val aetReason = dialog.findViewById<AppCompatEditText>(R.id.aetReason)!!
        val atvReason = dialog.findViewById<AppCompatTextView>(R.id.atvReason)!!
        val clHoursIn = dialog.findViewById<ConstraintLayout>(R.id.clHoursIn)!!
        val clHourOut = dialog.findViewById<ConstraintLayout>(R.id.clHourOut)!!
        val clMinutesIn = dialog.findViewById<ConstraintLayout>(R.id.clMinutesIn)!!
        val clMinutesOut = dialog.findViewById<ConstraintLayout>(R.id.clMinutesOut)!!
        val clMeridianOut = dialog.findViewById<ConstraintLayout>(R.id.clMeridianOut)!!
        val clMeridianIn = dialog.findViewById<ConstraintLayout>(R.id.clMeridianIn)!!
        val clMain = dialog.findViewById<ConstraintLayout>(R.id.clMain)!!
        val rvHoursIn = dialog.findViewById<RecyclerView>(R.id.rvHoursIn)!!
        val rvHourOut = dialog.findViewById<RecyclerView>(R.id.rvHourOut)!!
        val rvMinutesIn = dialog.findViewById<RecyclerView>(R.id.rvMinutesIn)!!
        val rvMinutesOut = dialog.findViewById<RecyclerView>(R.id.rvMinutesOut)!!
        val rvMeridianIn = dialog.findViewById<RecyclerView>(R.id.rvMeridianIn)!!
        val rvMeridianOut = dialog.findViewById<RecyclerView>(R.id.rvMeridianOut)!!
        val vHourIn = dialog.findViewById<View>(R.id.vHourIn)!!
        val vHourOut = dialog.findViewById<View>(R.id.vHourOut)!!
        val vMinutesIn = dialog.findViewById<View>(R.id.vMinutesIn)!!
        val vMinutesOut = dialog.findViewById<View>(R.id.vMinutesOut)!!
        val vMeridianIn = dialog.findViewById<View>(R.id.vMeridianIn)!!
        val vMeridianOut = dialog.findViewById<View>(R.id.vMeridianOut)!!
        // The layout also holds the typed form of ShiftsAdapter.addhourDialog; this dialog shows
        // its picker form and update button in place of the typed time fields and buttons.
        clMain.visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.abtUpdate)!!.visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.llTypedHours)!!.visibility = View.GONE
        dialog.findViewById<View>(R.id.llTypedButtons)!!.visibility = View.GONE

        // Taps on the main area go to HidePickerClickListener with the shared selectedPickerView
        // holder.
        clMain.setOnClickListener(
            HidePickerClickListener(selectedPickerView)
        )

        rbClinic.setOnRatingBarChangeListener(
            RatingChangedListener(
                atvReason,
                aetReason
            )
        )
        
        // A RecyclerView with no layout manager lays out no items, so each picker list gets a
        // vertical LinearLayoutManager.
        rvHoursIn.layoutManager = LinearLayoutManager(context)
        rvHourOut.layoutManager = LinearLayoutManager(context)
        rvMinutesIn.layoutManager = LinearLayoutManager(context)
        rvMinutesOut.layoutManager = LinearLayoutManager(context)
        rvMeridianIn.layoutManager = LinearLayoutManager(context)
        rvMeridianOut.layoutManager = LinearLayoutManager(context)


        // Arguments are positional and their order differs for each callback class, so each list
        // must match its constructor. All six callbacks receive this dialog, the shared holder,
        // every in and out field, the working-hours label and the break field.
        rvHoursIn.adapter = DateTimeAdapter(
            hours,
            HourInCallback(
                this,
                atvWorkingHours,
                aetHourIn,
                selectedPickerView,
                aetMinutesIn,
                aetMeridianIn,
                aetHourOut,
                aetMinutesOut,
                aetMeridianOut,
                aetBreakHour
            )
        )
        rvHourOut.adapter = DateTimeAdapter(
            hours,
            HourOutCallback(
                this,
                aetHourIn,
                aetMinutesIn,
                aetMeridianIn,
                atvWorkingHours,
                aetHourOut,
                selectedPickerView,
                aetMinutesOut,
                aetMeridianOut,
                aetBreakHour
            )
        )
        rvMinutesIn.adapter = DateTimeAdapter(
            minutes,
            MinutesInCallback(
                this,
                aetHourIn,
                atvWorkingHours,
                aetMinutesIn,
                selectedPickerView,
                aetMeridianIn,
                aetHourOut,
                aetMinutesOut,
                aetMeridianOut,
                aetBreakHour
            )
        )
        rvMinutesOut.adapter = DateTimeAdapter(
            minutes,
            MinutesOutCallback(
                this,
                aetHourIn,
                aetMinutesIn,
                aetMeridianIn,
                aetHourOut,
                atvWorkingHours,
                aetMinutesOut,
                selectedPickerView,
                aetMeridianOut,
                aetBreakHour
            )
        )
        rvMeridianIn.adapter = DateTimeAdapter(
            amOrPmHours,
            MeridianInCallback(
                this,
                aetHourIn,
                aetMinutesIn,
                atvWorkingHours,
                selectedPickerView,
                aetMeridianIn,
                aetHourOut,
                aetMinutesOut,
                aetMeridianOut,
                aetBreakHour
            )
        )
        rvMeridianOut.adapter = DateTimeAdapter(
            amOrPmHours,
            MeridianOutCallback(
                this,
                aetHourIn,
                aetMinutesIn,
                aetMeridianIn,
                aetHourOut,
                aetMinutesOut,
                aetMeridianOut,
                selectedPickerView,
                atvWorkingHours,
                aetBreakHour
            )
        )
        dialog.findViewById<AppCompatTextView>(R.id.abtUpdate)!!.setOnClickListener(
            HourSaveClickListener(
                this,
                aetHourIn,
                aetMinutesIn,
                aetMeridianIn,
                aetHourOut,
                aetMinutesOut,
                aetMeridianOut,
                rbClinic,
                aetReason,
                aetBreakHour,
                dialog
            )
        )
        
        // Each overlay view opens its own picker panel and records it in the shared selectedPickerView
        // holder.
        vHourIn.setOnClickListener(
            SelectHoursInPickerListener(
                selectedPickerView,
                clHoursIn
            )
        )
        
        vHourOut.setOnClickListener(
            SelectHoursOutPickerListener(
                selectedPickerView,
                clHourOut
            )
        )
        
        vMinutesIn.setOnClickListener(
            SelectMinutesInPickerListener(
                selectedPickerView,
                clMinutesIn
            )
        )
        
        vMinutesOut.setOnClickListener(
            SelectMinutesOutPickerListener(
                selectedPickerView,
                clMinutesOut
            )
        )
        
        vMeridianIn.setOnClickListener(
            SelectMeridianInPickerListener(
                selectedPickerView,
                clMeridianIn
            )
        )
        
        vMeridianOut.setOnClickListener(
            SelectMeridianOutPickerListener(
                selectedPickerView,
                clMeridianOut
            )
        )
        
        aetBreakHour.addTextChangedListener(
            HourTextWatcher(
                this,
                aetHourIn,
                aetMinutesIn,
                aetMeridianIn,
                aetHourOut,
                aetMinutesOut,
                aetMeridianOut,
                atvWorkingHours,
                aetBreakHour,
                selectedPickerView
            )
        )
        

        
        
        // Prefill happens only when both start_real and end_real are non-null. Otherwise the
        // break, rating and reason are left unset too.
        val start = data.start_real
        val end = data.end_real
        if (start != null && end != null) {
            // Any exception not caught by an inner try silently aborts the rest of the prefill.
            // For example, a non-numeric fraction in break_time stops the rating and reason from
            // loading.
            try {
                // Expects "hh:mm AM": "09:30 AM" splits to ["09", "30 AM"], then "30 AM" splits to
                // ["30", "AM"]. Without a colon, the hour gets the whole text and the inner catch
                // leaves minutes and meridian untouched. Without a space, the minutes are set and
                // the meridian is not.
                val startString = start.split(":")
                aetHourIn.setText(startString[0])
                try {
                    val ss = startString[1].split(" ")
                    aetMinutesIn.setText(ss[0])
                    aetMeridianIn.setText(ss[1])
                } catch (e: Exception) {
                }
                // Parsed the same way as the start value, with its own inner catch.
                val endString = end.split(":")
                aetHourOut.setText(endString[0])
                try {
                    val ss = endString[1].split(" ")
                    aetMinutesOut.setText(ss[0])
                    aetMeridianOut.setText(ss[1])
                } catch (e: Exception) {
                }

                // Runs on the freshly filled time fields before aetBreakHour gets its prefill
                // text, which is set further down.
                adapter.setBreakHour(
                    aetHourIn,
                    aetMinutesIn,
                    aetMeridianIn,
                    aetHourOut,
                    aetMinutesOut,
                    aetMeridianOut,
                    atvWorkingHours,
                    aetBreakHour
                )

                // break_time is given in decimal hours; show it as HH:mm
                val break_time = data.break_time.toString().split(".")
                // split treats "." literally, so the parts are the integer digits and the fraction
                // digits of the value's text.
                var hour = break_time[0]
                var minutes = "00"
                // Only one-digit hours are padded; two or more digits pass through unchanged.
                if (hour.length == 1)
                    hour = "0$hour"
                // When the text has no dot, the minutes stay "00".
                if (break_time.size > 1) {
                    // Fraction digits are scaled by their own length. "1.5" gives 5*60/10 = 30,
                    // shown as "01:30", and "0.25" gives 25*60/100 = 15, shown as "00:15". "0.33"
                    // gives 19.8, which toInt truncates to 19.
                    val temp = break_time[1].toDouble() * 60 / Math.pow(10.0, break_time[1].length.toDouble())
                    minutes = temp.toInt().toString()
                    if (minutes.length == 1)
                        minutes = "0$minutes"
                }
                // This setText fires the HourTextWatcher attached above.
                aetBreakHour.setText(hour + ":" + minutes)
                // Own try, so a rate that fails to convert leaves the bar's current rating and
                // still lets the reason be set.
                try {
                    rbClinic.rating = data.hospital_rate.toFloat()
                } catch (e: Exception) {
                }
                aetReason.setText(data.hospital_reason)
            } catch (e: Exception) {
            }
        }
    }
}
