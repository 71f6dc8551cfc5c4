/*
 * Binds a list of opportunity job records to rows of the opportinityitem layout. Each row shows
 * the clinic, a colored job-type badge, the position with its id, the address, a date line and a
 * note. Tapping the row or its "View Details" label opens OpportunityDeatils with that record. A
 * distance in miles is shown only when the hosting OpportunityList has todayValue "1". The
 * distance is measured from the coordinates given at construction or later through mylatlong.
 */
package com.qualatro.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qualatro.R
import com.qualatro.activities.OpportunityDeatils
import com.qualatro.activities.OpportunityList
import com.qualatro.model.OpportinityJobsData

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class OpportinityAdapterWithouttabbar(
    var results: ArrayList<OpportinityJobsData>?,
    val context: Context,
    var my_latitude: String,
    var my_longitude: String
) :
    RecyclerView.Adapter<OpportinityAdapterWithouttabbar.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.opportinityitem, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clinicname.setText(results!!.get(position).job.clinic.clinicview.name)
        holder.temptext.setText(results!!.get(position).job.type.type)
        holder.postion.setText(results!!.get(position).job.position.position + " (" + "#" + results!!.get(position).job.id + ")")
        holder.location.setText(results!!.get(position).job.location.address)
        // Price is never taken from the record; every row shows "N/A".
        holder.price.setText("N/A")


        // The match ignores case, so "Temp" and "TEMP" both get the green badge and any other type
        // gets the filled border; the text is white either way.
        if (results!!.get(position).job.type.type.toString().toLowerCase().contentEquals("temp")) {
            holder.temptext.background = context.getDrawable(R.drawable.green_border)
            holder.temptext.setTextColor(context.getColor(R.color.white))
        } else {
            holder.temptext.background = context.getDrawable(R.drawable.filled_border)
            holder.temptext.setTextColor(context.getColor(R.color.white))
        }


        // This cast ties the adapter to OpportunityList; binding from any other Context throws
        // ClassCastException.
        if ((context as OpportunityList).todayValue == "1") {

            holder.ditance.visibility = View.VISIBLE
            holder.ditanceMiles.visibility = View.VISIBLE
            try {
                val dist_0 = distance(
                    results!!.get(position).job.location.latitude.toDouble(),
                    results!!.get(position).job.location.longitude.toDouble(),
                    my_latitude.toDouble(),
                    my_longitude.toDouble()
                )
                // Scale 2 keeps trailing zeros in toString, so a distance of 3.1 shows as "3.10".
                // A NaN distance makes the BigDecimal constructor throw, which also falls through
                // to "00.00".
                val bd = BigDecimal(dist_0).setScale(2, RoundingMode.HALF_EVEN)

                val dist_final = bd.toString()

                holder.ditance.setText(dist_final)
            } catch (e: Exception) {
                holder.ditance.setText("00.00")
            }


        } else {
            holder.ditance.visibility = View.GONE
            holder.ditanceMiles.visibility = View.GONE
        }



        // Type "4" takes its range from the first shift. An empty shifts list makes get(0) throw
        // here, outside any try.
        if (results!!.get(position).job.job_type_id.equals("4")) {


            // The last three characters are dropped, so a "yyyy-MM-dd HH:mm:ss" value loses its
            // seconds and fits the parse pattern below.
            val start_date = results!!.get(position).job.shifts.get(0).start_date.substring(
                0,
                results!!.get(position).job.shifts.get(0).start_date.length - 3
            )
            // Only the time after the first space is kept, less its seconds; for example "...
            // 17:30:00" becomes "17:30".
            val end_date = results!!.get(position).job.shifts.get(0).end_date.split(" ")
                .get(1).substring(
                    0,
                    results!!.get(position).job.shifts.get(0).end_date.split(" ").get(1).length - 3
                )
            try {
                var start_time = ""
                try {
                    val dateFormat =
                        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                    // The output format uses the device's default locale, so month names and the
                    // AM/PM marker follow the device language.
                    val newFormat =
                        SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
                    start_time =
                        dateFormat.parse(start_date)?.let { newFormat.format(it) } ?: ""
                } catch (e: Exception) {
                    Log.e("", "" + e.message)
                }


                var end_time = ""
                try {
                    val dateFormat =
                        SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    val newFormat =
                        SimpleDateFormat("hh:mm a")
                    end_time =
                        dateFormat.parse(end_date)?.let { newFormat.format(it) } ?: ""
                } catch (e: Exception) {
                    Log.e("", "" + e.message)
                }


                // Only the start decides the format; if the start parsed but the end did not, the
                // row reads "start - " with an empty end.
                if (start_time.isNullOrEmpty()) {
                    holder.date.setText("${start_date} - ${end_date}")
                } else {
                    holder.date.setText("${start_time} - ${end_time}")
                }
            } catch (e: Exception) {
                holder.date.setText("${start_date} - ${end_date}")

            }


        } else {
            // Other job types show a single formatted start date with no end.
            val start_date = results!!.get(position).job.start_date
            try {
                val dateFormat =
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                val newFormat =
                    SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
                var start_time =
                    dateFormat.parse(start_date)?.let { newFormat.format(it) } ?: ""

                holder.date.setText(start_time)
            } catch (e: Exception) {
                holder.date.setText(start_date)

            }


        }






        holder.short_shift.setText("View Details")


        holder.note.setText(results!!.get(position).arrive_note)


        // "View Details" forwards to the row's own click handler
        holder.short_shift.setOnClickListener {
            holder.itemView.performClick()
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, OpportunityDeatils::class.java)
            // The record at the position captured at bind time is passed under the key
            // "opportinity". It must be Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("opportinity", results!!.get(position))

            context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder is never called while results is null.
        return if (results == null) 0 else results!!.size
    }


    /**
     * Each view is looked up once per inflated row. Every id must exist in opportinityitem, or the
     * non-null TextView property throws when the holder is created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clinicname: TextView = itemView.findViewById(R.id.clinic_name)
        var temptext: TextView = itemView.findViewById(R.id.temptext)
        var postion: TextView = itemView.findViewById(R.id.postion)
        var location: TextView = itemView.findViewById(R.id.location)
        var price: TextView = itemView.findViewById(R.id.price)
        var date: TextView = itemView.findViewById(R.id.date)
        var short_shift: TextView = itemView.findViewById(R.id.short_shift)
        var note: TextView = itemView.findViewById(R.id.note)
        var ditance: TextView = itemView.findViewById(R.id.ditance)
        var ditanceMiles: TextView = itemView.findViewById(R.id.ditanceMiles)

    }

    /**
     * Uses the spherical law of cosines. The central angle is converted to degrees, multiplied by
     * 60 nautical miles per degree, then by 1.1515 to get statute miles. For example, two points
     * one degree of latitude apart on the same meridian give 60 × 1.1515 = 69.09.
     */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val theta = lon1 - lon2
        var dist = (Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + (Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta))))
        dist = Math.acos(dist)
        dist = rad2deg(dist)
        dist = dist * 60 * 1.1515
        return dist
    }

    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    private fun rad2deg(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }

    /**
     * Rows that are already bound keep their old distance until they are bound again.
     */
    fun mylatlong(lat: String, lng: String) {
        my_latitude = lat
        my_longitude = lng

    }
}
