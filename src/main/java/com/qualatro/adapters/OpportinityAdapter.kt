/*
 * Binds a list of job opportunity records into RecyclerView rows, each showing the clinic, job
 * type, position, address, a formatted date, a distance from the user and organization badges. The
 * adapter holds the list and the user's latitude and longitude as strings, and mylatlong replaces
 * those coordinates. For each row, onBindViewHolder reads the record at that position and computes
 * a great-circle distance through distance, deg2rad and rad2deg. It converts that distance with
 * milesToKilometer and formats dates with SimpleDateFormat. Tapping a row, or its details label,
 * starts the details activity with the record attached.
 */
package com.qualatro.adapters

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualatro.R
import com.qualatro.activities.OpportunityDeatils
import com.qualatro.model.OpportinityJobsData
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale

class OpportinityAdapter(
    var results: ArrayList<OpportinityJobsData>?,
    val context: Context,
    var my_latitude: String,
    var my_longitude: String
) : RecyclerView.Adapter<OpportinityAdapter.ViewHolder> (){

    /**
     * Looks up each child view once per inflated row, so binding only assigns text, visibility and
     * styling.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var clinicname = itemView.findViewById<TextView>(R.id.clinic_name)
        var temptext = itemView.findViewById<TextView>(R.id.temptext)
        var postion = itemView.findViewById<TextView>(R.id.postion)
        var location = itemView.findViewById<TextView>(R.id.location)
        var price = itemView.findViewById<TextView>(R.id.price)
        var date = itemView.findViewById<TextView>(R.id.date)
        var short_shift = itemView.findViewById<TextView>(R.id.short_shift)
        var note = itemView.findViewById<TextView>(R.id.note)
        var ditance = itemView.findViewById<TextView>(R.id.ditance)
        var ditanceMiles = itemView.findViewById<TextView>(R.id.ditanceMiles)
        /**
         * These three badges are shown or hidden on every bind, so a recycled row never keeps
         * another record's badge state.
         */
        var rna = itemView.findViewById<TextView>(R.id.rna_180_badge)
        var shiftPremium = itemView.findViewById<TextView>(R.id.shift_premium_badge)
        var mcaType = itemView.findViewById<TextView>(R.id.mca_type_badge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.opportinityitem, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list counts as empty, so no rows are bound.
     */
    override fun getItemCount() = if (results!=null) results!!.size else 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        holder.clinicname.text = results!![position].job.clinic.clinicview.name
        holder.temptext.text = results!![position].job.type.type
        
        // Show/hide badges based on job data
        holder.rna.visibility = if (results!![position].job.clinic.rna == 1) View.VISIBLE else View.GONE
        holder.shiftPremium.visibility = if (results!![position].job.clinic.shift_premium == 1) View.VISIBLE else View.GONE
        // The organization badge is hidden only when the name equals BTG in any letter case, while
        // its text is set either way.
        holder.mcaType.visibility = if (results!![position].job.clinic.organization.name.equals("BTG", ignoreCase = true)) View.GONE else View.VISIBLE
        holder.mcaType.text = results!![position].job.clinic.organization.name
        // The tint is changed only when a color string is present; Color.parseColor expects forms
        // such as #RRGGBB.
        if(results!![position].job.clinic.organization.color!=null){
            val color2 = ColorStateList.valueOf(Color.parseColor(
                results!![position].job.clinic.organization.color
            ))
            holder.mcaType.backgroundTintList = color2
        }

        // The type is lowercased first, so Temp and TEMP also get the green border; every other
        // type gets the filled border, and both use white text.
        when (results!![position].job.type.type.toString().lowercase(Locale.getDefault())) {
            "temp" -> {
                holder.temptext.background = context.getDrawable(R.drawable.green_border)
                holder.temptext.setTextColor(context.getColor(R.color.white))
            }
            else -> {
                holder.temptext.background = context.getDrawable(R.drawable.filled_border)
                holder.temptext.setTextColor(context.getColor(R.color.white))
            }
        }
        // Renders, for example, a position Nurse with id 42 as "Nurse (#42)".
        holder.postion.text = "${results!![position].job.position.position} (#${results!![position].job.id})"
        holder.location.text = results!![position].job.location.address

        holder.price.text = "N/A"

        holder.ditance.visibility = View.VISIBLE
        holder.ditanceMiles.visibility = View.VISIBLE
        // Any failure, such as an empty coordinate string that cannot become a Double, shows
        // "00.00" instead of a distance.
        try {
            var d = distance(
                results!![position].job.location.latitude.toDouble(),
                results!![position].job.location.longitude.toDouble(),
                my_latitude.toDouble(),
                my_longitude.toDouble()
            )
            // distance returns miles, which are then shown in kilometers; for example, 10 miles
            // times 1.609344 gives 16.09344, shown as 16.09.
            holder.ditance.text = "${d.milesToKilometer()}"
        }catch (e:Exception){
            holder.ditance.text = "00.00"
        }

        // Jobs with type id "4" take their times from the first shift, so shifts must hold at
        // least one entry; the indexing is not inside the try.
        if (results!![position].job.job_type_id=="4"){
            var start_time = ""
            // Drops the last three characters, turning a value shaped yyyy-MM-dd HH:mm:ss into
            // yyyy-MM-dd HH:mm to match inSDF1.
            var start_date = results!![position].job.shifts[0].start_date.substring(0, results!![position].job.shifts[0].start_date.length-3)
            // Keeps only the time after the first space and drops its seconds, so HH:mm:ss becomes
            // HH:mm; an end value without a space fails here, outside the try.
            var end_date = results!![position].job.shifts[0].end_date.split(" ")[1].substring(0, results!![position].job.shifts[0].end_date.split(" ")[1].length-3)
            // Formatted end time; stays empty when the end time cannot be parsed
            var end_time = ""
            try {
                try {
                    val inSDF1 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                    // No locale is given, so the month name and AM/PM marker follow the device
                    // default.
                    val outSDF1= SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
                    start_time= outSDF1.format(inSDF1.parse(start_date))
                }catch (e:java.lang.Exception){
                    Log.e("","${e.message.toString()}")
                    start_time = ""
                }

                try {
                    val inSDF2 = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    val outSDF2 = SimpleDateFormat("hh:mm a")
                    // If the end time fails to parse, end_time stays empty and the line ends in "-
                    // ".
                    end_time = outSDF2.format(inSDF2.parse(end_date))
                }catch (e:java.lang.Exception){Log.e("","${e.message.toString()}")}

                // An empty start_time means the start could not be parsed, so both raw trimmed
                // strings are shown together rather than mixing raw and formatted parts.
                if (start_time.isEmpty()){
                    holder.date.text = "${start_date} - ${end_date}"
                }else {
                    holder.date.text = "${start_time} - ${end_time}"
                }
            }catch (e:java.lang.Exception){
                holder.date.text = "${start_date} - ${end_date}"
            }
        }else{
            // Other job types show only the job's own start date, formatted when it parses and
            // shown raw otherwise.
            var start_date1 = results!![position].job.start_date
            try {
                val inSDF3 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                val outSDF3= SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
                start_date1= outSDF3.format(inSDF3.parse(start_date1))
                holder.date.text = start_date1
            }catch (e:java.lang.Exception){
                holder.date.text = start_date1
            }
        }

        holder.short_shift.text = "View Details"
        holder.note.text = results!![position].arrive_note

        // Forwards the tap to the row, so the label and the row run the same listener.
        holder.short_shift.setOnClickListener {
            holder.itemView.performClick()
        }

        holder.itemView.setOnClickListener {
            // Open the details screen for this opportunity
            val i = Intent(context, OpportunityDeatils::class.java)
            // The lambda reads the record at the bound position when the tap happens, not when the
            // row is bound.
            i.putExtra("opportinity", results!![position])
            i.putExtra("fromtabbar", true)
            context.startActivity(i)
        }
    }


    /**
     * Uses the spherical law of cosines: the central angle in degrees times 60 nautical miles per
     * degree, times 1.1515 statute miles per nautical mile, gives miles. Identical points give a
     * cosine of 1 and a distance of 0.
     */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val theta = lon1 - lon2
        var dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(
            deg2rad(lat1)
        ) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta))
        dist = Math.acos(dist)
        dist = rad2deg(dist)
        dist = dist * 60 * 1.1515
        return dist
    }
    /**
     * Later binds use these coordinates; rows already on screen keep their old distances until
     * they are rebound.
     */
    fun mylatlong(lat: String, lng: String) {
        this.my_latitude = lat
        this.my_longitude = lng
    }



    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    private fun rad2deg(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }
}

/**
 * Rounds to two places with HALF_EVEN; a NaN input makes the BigDecimal constructor throw, which
 * the caller catches.
 */
private fun Double.milesToKilometer(): BigDecimal{
    return BigDecimal(this*1.609344).setScale(2, RoundingMode.HALF_EVEN)
}
