/*
 * Binds a list of shift records into cards that show the clinic, position, wage and a formatted
 * time range, plus two status buttons: one marks a shift that starts today as short, the other
 * lets the user enter worked hours. The short-shift button opens a confirmation dialog. The dialog
 * posts the shift id with the stored bearer token, and on success it flips marked_short locally
 * and opens OpportunityList. The hours button opens a dialog of hour, minute and AM/PM fields
 * whose text watchers call setBreakHour, which recomputes working time as clock-out minus clock-in
 * minus break; the commit button validates the fields before HourUpdateValue posts them. Both
 * network paths cast the adapter's context to MainScreen for progress, alerts and transitions, so
 * the adapter only works when it is built with that activity.
 */
package com.qualatro.adapters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.activities.OpportunityList
import com.qualatro.model.dataModel
import com.qualatro.utills.FireUtils
import com.qualatro.utills.InputFilterMinMax
import com.qualatro.utills.MyTextWatcherPara
import com.google.gson.JsonElement
import com.rengwuxian.materialedittext.MaterialEditText
import io.paperdb.Paper
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapter over a nullable list of dataModel rows; getItemCount treats a null list as empty, so no
 * row is bound until results is set, and every bind and callback then reads it with !!. The
 * context is cast to MainScreen in binding and in both network callbacks, so it has to be that
 * activity and not an application context.
 */
class ShiftsAdapter(
    var results: ArrayList<dataModel>?,
    private val context: Context
) : RecyclerView.Adapter<ShiftsAdapter.ViewHolder>() {

    /**
     * Looks up the eight views of one shift_item row once when the holder is created, so each
     * later bind only assigns text, colours and listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clinicname: TextView = itemView.findViewById(R.id.clinic_name)
        var temptext: TextView = itemView.findViewById(R.id.temptext)
        var updatehour: TextView = itemView.findViewById(R.id.updatehour)
        var postion: TextView = itemView.findViewById(R.id.postion)
        var location: TextView = itemView.findViewById(R.id.location)
        var price: TextView = itemView.findViewById(R.id.price)
        var date: TextView = itemView.findViewById(R.id.date)
        var short_shift: TextView = itemView.findViewById(R.id.short_shift)
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent is
     * passed only so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.shift_item, parent, false)
        return ViewHolder(v)
    }
    /**
     * Fills one card in a fixed order: plain text fields, then the time range, then the
     * short-shift button, then the hours button, and finally the today-filter override that can
     * hide both buttons. The click lambdas capture position at bind time, which is why the lint
     * warning is suppressed; each rebind replaces the listeners, so they read whichever row was
     * last bound here.
     */
    override fun onBindViewHolder(
        holder: ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        holder.clinicname.text =
            results!![position].job.location.name
        holder.temptext.text =
            results!![position].job.type.type
        // Appends the record id in parentheses after the position title, so a position "Nurse"
        // with id "42" shows as "Nurse (#42)".
        holder.postion.text =
            results!![position].job.position.position + " (#" + results!![position].id + ")"
        holder.location.text =
            results!![position].job.location.address
        // wage is shown as received, with no number formatting, followed by the literal suffix
        // "$/hrs".
        holder.price.text =
            results!![position].wage + "$/hrs"
        // start_date is expected as "yyyy-MM-dd HH:mm:ss"; cutting the last three characters drops
        // the seconds, so a value ending "14:30:00" becomes one ending "14:30", matching the input
        // pattern used below.
        val start_date = results!![position].start_date
        val startTime = start_date.substring(0, results!![position].start_date.length - 3)
        // end_date is split on its space and only the time part is kept, e.g. "17:45:00", which is
        // then trimmed to "17:45". An end_date with no space throws at this point, which is
        // outside the try blocks that follow.
        val endTimeOrignal =
            results!![position].end_date.split(" ")[1]
        val endTime = endTimeOrignal.substring(
            0,
            results!![position].end_date.split(" ")[1].length - 3
        )
        try {
            var dateStartTime = ""
            var dateEndTime = ""
            // format the start date and time
            try {
                // The start is parsed with an English locale, but the output format uses the
                // device's default locale, so the full month name follows the device language. For
                // example, 14:30 on some day is shown as that day, the full month name, the year
                // and "02:30 PM".
                val inputFormat =
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                val outputFormat = SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
                val date = inputFormat.parse(startTime)
                dateStartTime = outputFormat.format(date)
            } catch (ex: Exception) {
                // A parse failure leaves dateStartTime empty, and that is what selects the raw
                // fallback text at the check below.
                Log.e("", "" + ex.message)
            }

            // format the end time
            try {
                // Only the clock part of the end is reformatted, since the card shows one date for
                // the whole shift; "17:45" becomes "05:45 PM".
                val inputFormatTime =
                    SimpleDateFormat("HH:mm", Locale.ENGLISH)
                val outputFormatTime = SimpleDateFormat("hh:mm a")
                val dateTime = inputFormatTime.parse(endTime)
                // If this parse fails, dateEndTime stays empty while a good start still wins the
                // check below, so the card would read "<start> - " with nothing after the dash.
                dateEndTime = outputFormatTime.format(dateTime)

            } catch (ex: Exception) {
                Log.e("", "" + ex.message)
            }
            // The formatted text is used only when the start parsed; otherwise both raw trimmed
            // strings are shown, e.g. "… 14:30 - 17:45".
            if (!dateStartTime.isEmpty()) {
                holder.date.text = "$dateStartTime - $dateEndTime"
            } else {
                holder.date.text = "$startTime - $endTime"
            }
        } catch (ex: Exception) {
            holder.date.text = "$startTime - $endTime"
        }


        // isToday parses the full start_date including seconds and compares it with the device's
        // current day, so the short-shift button only appears on shifts that start today in the
        // local time zone.
        if (isToday(results!![position].start_date)) {
            holder.short_shift.visibility = View.VISIBLE
            // "0" means not yet marked: the button is enabled and filled. Any other value, not
            // just "1", shows the disabled grey MARKED state.
            if (results!![position].marked_short == "0") {
                holder.short_shift.text = "MARK AS SHORT SHIFT"
                holder.short_shift.isEnabled = true
                holder.short_shift.background = context.getDrawable(R.drawable.filled_border)
                holder.short_shift.setTextColor(context.getColor(R.color.white))
            } else {
                holder.short_shift.text = "MARKED"
                holder.short_shift.isEnabled = false
                holder.short_shift.background = context.getDrawable(R.drawable.empty_gray)
                holder.short_shift.setTextColor(context.getColor(R.color.grey))
            }
        } else {
            holder.short_shift.visibility = View.GONE
        }
        // The hours button is a small state machine over input and validated. input "0" with no
        // start_real gives "Add Hours"; input "0" with a start_real gives "Update Hours"; input
        // "1" with validated "0" gives a disabled red "Pending"; input "1" with validated "1"
        // gives a disabled green "Confirmed"; every other pair hides the button.
        if (results!![position].input == "0" && results!![position].start_real.isNullOrEmpty()) {
            holder.updatehour.visibility = View.VISIBLE
            holder.updatehour.text = "Add Hours"
            holder.updatehour.isEnabled = true
            holder.updatehour.background = context.getDrawable(R.drawable.filled_border)
            // Context.getColor exists only from API 23, so on older devices the text keeps the
            // colour set by the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.updatehour.setTextColor(context.getColor(R.color.white))
            }
        } else if (results!![position].input == "0" && !results!![position].start_real.isNullOrEmpty()) {
            holder.updatehour.visibility = View.VISIBLE
            holder.updatehour.text = "Update Hours"
            holder.updatehour.isEnabled = true
            holder.updatehour.background = context.getDrawable(R.drawable.filled_border)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.updatehour.setTextColor(context.getColor(R.color.white))
            }
        } else if (results!![position].input == "1" && results!![position].validated == "0") {
            holder.updatehour.visibility = View.VISIBLE
            holder.updatehour.text = "Pending"
            holder.updatehour.isEnabled = false
            holder.updatehour.background =
                context.getDrawable(R.drawable.empty_border_full_transparent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.updatehour.setTextColor(context.getColor(R.color.red))
            }
        } else if (results!![position].input == "1" && results!![position].validated == "1") {
            holder.updatehour.visibility = View.VISIBLE
            holder.updatehour.text = "Confirmed"
            holder.updatehour.isEnabled = false
            holder.updatehour.background =
                context.getDrawable(R.drawable.empty_border_full_transparent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.updatehour.setTextColor(context.getColor(R.color.green))
            }
        } else {
            holder.updatehour.visibility = View.GONE
        }
        // When the list fragment on MainScreen reports todayValue "1", both buttons are hidden,
        // whatever state was chosen above. The cast and the !! require that the activity has its
        // shiftListfragments set before rows are bound.
        if ((context as MainScreen).shiftListfragments!!.todayValue == "1") {
            holder.updatehour.visibility = View.GONE
            holder.short_shift.visibility = View.GONE
        }

        // The request body carries only shift_id. The click re-reads marked_short so that a row
        // already marked sends nothing.
        holder.short_shift.setOnClickListener {
            if (results!![position].marked_short == "0") {
                val hashMap: HashMap<String, String> = HashMap()
                hashMap["shift_id"] = results!![position].id
                markShortShiftDialog(hashMap, position)
            }
        }

        // Only rows whose hours are not yet submitted (input "0") open the entry dialog; Pending
        // and Confirmed rows are disabled anyway.
        holder.updatehour.setOnClickListener {
            if (results!![position].input == "0") {
                addhourDialog(context, results!![position])
            }
        }

    }


    override fun getItemCount(): Int {
        return results?.size ?: 0
    }

    /**
     * Sends the short-shift request. It shows MainScreen's progress indicator, reloads the token
     * into the shared FireUtils.USER, and enqueues the call, so the result arrives later on
     * Retrofit's callback thread. If RetrofitClientInstance.API is null, the safe calls skip the
     * request and the progress indicator stays visible.
     */
    fun markShortShiftCall(hashMap: HashMap<String, String>, pos: Int) {
        (context as MainScreen).showProgress()
        // Paper returns the given default "" when no token is stored, and the header is then just
        // "Bearer ".
        FireUtils.USER = Paper.book().read("userToken", "")

        RetrofitClientInstance.API
            ?.markshortshift("Bearer " + FireUtils.USER, hashMap)?.enqueue(object :
                Callback<JsonElement?> {
                // A transport failure only hides the progress indicator; the user gets no message
                // on this path.
                override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                    (context as MainScreen).hideProgress()
                }

                // Parses the body as JSON. success true updates the row and navigates; error_code
                // "10" is treated as an expired session; any other failure shows the server's
                // message. Any parse error, such as a missing success key, falls through to the
                // generic "please try again" alert.
                override fun onResponse(
                    call: Call<JsonElement?>,
                    response: Response<JsonElement?>?
                ) {
                    var successBoolean = false
                    val jsonobj: JsonElement? = response?.body()
                    (context as MainScreen).hideProgress()
                    try {
                        // A null body stringifies to "null". JSONObject rejects that, so a missing
                        // body ends in the catch block rather than at the jsonobj null check
                        // further down.
                        val jsonObject: JSONObject = JSONObject(jsonobj.toString())
                        // error_code is optional in the response; when it is absent the empty
                        // string is used, so it cannot match "10".
                        val errorCode: String = try {
                            jsonObject.getString("error_code")
                        } catch (ex: Exception) {
                            ""
                        }
                        successBoolean = jsonObject.getBoolean("success")
                        val message = jsonObject.getString("message")
                        if (successBoolean) {
                            // pos is the position captured at bind time. The local flag is set
                            // before the list is redrawn, so the row shows MARKED right away
                            // without reloading from the server.
                            results!![pos].marked_short = "1"
                            notifyDataSetChanged()
                            // Opens OpportunityList on top of MainScreen after a successful mark.
                            // The slide-up transition is applied right after startActivity, which
                            // is when overridePendingTransition has to be called to take effect.
                            context.startActivity(
                                Intent(
                                    context,
                                    OpportunityList::class.java
                                )
                            )
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            (context as MainScreen).overridePendingTransition(
                                R.anim.slide_up,
                                R.anim.stay
                            )
                        } else if (errorCode.equals("10")) {
                            // Error code "10" hands off to FireUtils' logout dialog with the
                            // session-expired text instead of showing the server message.
                            FireUtils.callLogoutDialog(
                                context.getString(R.string.sessionexpired),
                                context
                            )
                        } else {
                            if (jsonobj != null) {
                                (context as MainScreen).iosAlert(
                                    message,
                                    context
                                )
                            } else {
                                (context as MainScreen).iosAlert(
                                    context.getString(R.string.pleasetryagain),
                                    context
                                )
                            }
                        }
                    } catch (e: Exception) {
                        (context as MainScreen).iosAlert(
                            context.getString(R.string.pleasetryagain),
                            context
                        )
                    }
                }
            })
    }


    /**
     * Asks the user to confirm before the short-shift request is sent. It reuses the logout_dialog
     * layout with its texts replaced, and it cannot be cancelled by back or outside taps, so only
     * its two buttons close it.
     */
    fun markShortShiftDialog(
        hashMap: HashMap<String, String>,
        pos: Int
    ) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.logout_dialog)
        // The transparent window background lets the rounded shape drawn by the layout show
        // instead of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val textView = dialog.findViewById<TextView>(R.id.ios_text_logout)
        textView.text = "Are you sure you want to mark as short this shift?"
        val cancelbutton = dialog.findViewById<TextView>(R.id.ios_cancel)
        cancelbutton.setOnClickListener {
            dialog.dismiss()
        }
        val yesbutton = dialog.findViewById<TextView>(R.id.ios_logout)
        cancelbutton.text = "Cancel"
        yesbutton.text = "Yes"
        // The dialog is dismissed before the request starts, so the progress indicator from
        // markShortShiftCall is the only feedback while the call runs.
        yesbutton.setOnClickListener {
            dialog.dismiss()
            markShortShiftCall(hashMap, pos)
        }
        dialog.show()

    }

    /**
     * Returns true only when the string parses with the full seconds pattern and falls on the
     * current local day; null or unparseable input gives false, which hides the short-shift
     * button.
     */
    private fun isToday(date: String): Boolean {
        val d = stringToDate(date, "yyyy-MM-dd HH:mm:ss")
        return if (d != null) {
            android.text.format.DateUtils.isToday(d.time)
        } else {
            false
        }
    }

    /**
     * Uses the ParsePosition overload of SimpleDateFormat.parse, which returns null on failure
     * instead of throwing and ignores any trailing text after a match. Parsing uses the device's
     * default locale and time zone.
     */
    private fun stringToDate(aDate: String?, aFormat: String): Date? {
        if (aDate == null) return null
        val pos = ParsePosition(0)
        val simpledateformat = SimpleDateFormat(aFormat)
        return simpledateformat.parse(aDate, pos)
    }

    /**
     * Builds and shows the hours-entry dialog for one shift. It is launched on the main
     * dispatcher, so the dialog appears on a later pass of the main loop, after the click handler
     * has returned. In order, it prefills the saved times, wires commit and comment, sizes the
     * window, attaches the recalculating watchers and shows the dialog.
     */
    fun addhourDialog(context: Context, data: dataModel) {
        CoroutineScope(Dispatchers.Main).launch {
            // The view is given by layout id, so it is inflated only when the dialog is created.
            val dialog = AlertDialog.Builder(context).setView(R.layout.add_hour_dialog).create()
            // requestWindowFeature must run before the dialog's content is installed, which is why
            // it comes ahead of the explicit create() call.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // builds the content so the views below can be looked up before show()
            dialog.create()
            // The window exists once the dialog is created; it gets the rounded background
            // drawable here, and its size is set further down.
            val window: Window = dialog.window!!
            window.setBackgroundDrawableResource(R.drawable.dialog_is_interested_background)
            val txtClose: TextView
            val atvWorkingHours: AppCompatTextView
            val aetBreakHour: MaterialEditText
            val btnCommit: AppCompatButton
            val btnComment: AppCompatButton
            var aetHourIn: MaterialEditText
            var aetMinutesIn: MaterialEditText
            var aetMeridianIn: MaterialEditText
            var aetHourOut: MaterialEditText
            var aetMinutesOut: MaterialEditText
            var aetMeridianOut: MaterialEditText
            txtClose = dialog.findViewById(R.id.atvInterestedPopUpClose)
            atvWorkingHours = dialog.findViewById(R.id.atvWorkingHours)
            aetBreakHour = dialog.findViewById(R.id.aetBreakHour)
            btnCommit = dialog.findViewById(R.id.btn_commit)
            btnComment = dialog.findViewById(R.id.btn_cammend)
            aetHourIn = dialog.findViewById(R.id.aet_hour_in)
            aetMinutesIn = dialog.findViewById(R.id.aet_min_in)
            aetMeridianIn = dialog.findViewById(R.id.aet_meridan_in)
            aetHourOut = dialog.findViewById(R.id.aet_hour_out)
            aetMinutesOut = dialog.findViewById(R.id.aet_min_out)
            aetMeridianOut = dialog.findViewById(R.id.aet_meridan_out)

            // Saved times are stored as three space-separated tokens, hour, minutes and AM/PM,
            // such as "9 05 AM". When start_real is present, end_real is assumed to have the same
            // three-token shape.
            if (!data.start_real.isNullOrEmpty()) {
                val shifts = data.start_real.split(" ")
                aetHourIn.setText(shifts[0])
                aetMinutesIn.setText(shifts[1])
                aetMeridianIn.setText(shifts[2])
                val shiftsOut = data.end_real.split(" ")
                aetHourOut.setText(shiftsOut[0])
                aetMinutesOut.setText(shiftsOut[1])
                aetMeridianOut.setText(shiftsOut[2])
                if (!data.break_time.isNullOrEmpty()) {
                    // The saved total goes in unchanged, so setBreakHour's "working hours empty"
                    // check sees it as already filled and does not recompute the gross time on the
                    // first edit.
                    atvWorkingHours.setText(data.hours)
                    // break_time is read as hours.minutes with a required dot, so "1.30" becomes
                    // 90 minutes.
                    val breaktime = data.break_time.split(".")
                    val sum = (breaktime[0].toInt() * 60 + breaktime[1].toInt()).toLong()
                    // For a break_time of "1.30", the sum is 90 minutes, which is 5,400,000 ms;
                    // getDate turns this into "01:30", the HH:mm form that setBreakHour expects in
                    // the break field.
                    aetBreakHour.setText(getDate(sum * DateUtils.MINUTE_IN_MILLIS, "hh:mm"))
                }
            }
            // Taken once so the commit lambda sends the id of the record this dialog was opened
            // for.
            val shift_id = data.id

            txtClose.setOnClickListener {
                dialog.dismiss()
            }
            // Collects the request fields, then checks them in a fixed order. The first check that
            // fails shows one message dialog and stops there; only when every field passes are the
            // values sent. Times go out as "h:mm" text, with the AM/PM marker sent separately and
            // the break and total sent as shown in HH:mm form.
            btnCommit.setOnClickListener {
                val hashMap: HashMap<String, String> = HashMap()
                hashMap["shift_id"] = shift_id
                hashMap["hour_in"] = aetHourIn.text.toString() + ":" + aetMinutesIn.text.toString()
                hashMap["hour_out"] =
                    aetHourOut.text.toString() + ":" + aetMinutesOut.text.toString()
                hashMap["break_time"] = aetBreakHour.text.toString()
                hashMap["total_time"] = atvWorkingHours.text.toString()
                hashMap["meridian_in"] = aetMeridianIn.text.toString()
                hashMap["meridian_out"] = aetMeridianOut.text.toString()
                // Clock-in hour must be present and at most 12. Unlike the clock-out hour, it is
                // not checked against 0 here.
                if (aetHourIn.text.toString().isEmpty()) {
                    singleButtonDialog(
                        context,
                        "Please enter hour.",
                        button1Click = {

                        }
                    )
                } else if (aetHourIn.text.toString().toDouble() > 12) {
                    // Triggered for any clock-in hour above 12, e.g. "13".
                    singleButtonDialog(
                        context,
                        "Please enter correct hour ranging from 1 to 12.",
                        button1Click = {

                        }
                    )
                } else if (aetMinutesIn.text.toString().isEmpty()) {
                    singleButtonDialog(
                        context,
                        "Please enter hour.",
                        button1Click = {

                        }
                    )
                } else if (aetMinutesIn.text.toString().toDouble() > 59) {
                    // Minutes are compared numerically, so "60" or more fails, and an entry such
                    // as "7" is accepted as seven minutes.
                    singleButtonDialog(
                        context,
                        "Please enter correct randing between 0 to 59 mins.",
                        button1Click = {

                        }
                    )
                } else if (aetHourOut.text.toString().isEmpty()) {
                    singleButtonDialog(
                        context,
                        "Please enter hour.",
                        button1Click = {

                        }
                    )
                } else if (aetHourOut.text.toString().toDouble() > 12 || aetHourOut.text.toString()
                        .toDouble().toInt() == 0
                ) {
                    // Clock-out hour fails when it is above 12 or truncates to 0, so "0" and "0.5"
                    // are both rejected.
                    singleButtonDialog(
                        context,
                        "Please enter correct hour ranging from 1 to 12.",
                        button1Click = {

                        }
                    )
                } else if (aetMinutesOut.text.toString().isEmpty()) {
                    singleButtonDialog(
                        context,
                        "Please enter hour.",
                        button1Click = {

                        }
                    )
                } else if (aetMinutesOut.text.toString().toDouble() > 59) {
                    singleButtonDialog(
                        context,
                        "Please enter correct randing between 0 to 59 mins.",
                        button1Click = {

                        }
                    )
                } else if (aetBreakHour.text.toString().isEmpty()) {
                    // Break and working hours are both required. Working hours is normally filled
                    // in by setBreakHour rather than typed.
                    singleButtonDialog(
                        context,
                        "Please enter hour.",
                        button1Click = {

                        }
                    )
                } else if (atvWorkingHours.text.toString().isEmpty()) {
                    singleButtonDialog(
                        context,
                        "Please enter hour.",
                        button1Click = {

                        }
                    )
                } else {
                    // The dialog is passed along so it closes only after the server accepts the
                    // hours; on any error it stays open for correction.
                    HourUpdateValue(hashMap, data, dialog)
                }

            }

            // Opens a separate comment box. Its button refuses to close while the text is empty,
            // showing a toast instead; once there is text, the box is dismissed.
            btnComment.setOnClickListener {
                val customDialog = AlertDialog.Builder(context)
                val convertView: View =
                    LayoutInflater.from(context).inflate(R.layout.comment_box, null)
                customDialog.setView(convertView)
                customDialog.setCancelable(false)
                val editText: EditText = convertView.findViewById(R.id.edit_text_feedback)
                val button: TextView = convertView.findViewById(R.id.reset_pwd)
                // Declared before the listener so the lambda can reach it. It is assigned by
                // create() below before the box is shown, so the !! in the click handler always
                // sees a value.
                var dialog1: AlertDialog? = null
                button.setOnClickListener {

                    if (editText.text.toString().isEmpty()) {
                        FireUtils.showToast(context, "Please enter comment")
                    } else {
                        dialog1!!.dismiss()
                    }

                }
                dialog1 = customDialog.create()
                dialog1.show()
            }

            val height: Int
            // Width is 90% of the screen; height is 70% on tablets and 80% elsewhere. On a phone
            // 1080 px wide and 2000 px tall, for example, the dialog is 972 by 1600 px.
            val width: Int = (context.getResources().getDisplayMetrics().widthPixels * 0.90).toInt()
            val isTablet: Boolean =
                context.resources.getBoolean(R.bool.isTablet)
            height = if (isTablet) {
                (context.getResources().getDisplayMetrics().heightPixels * 0.70).toInt()
            } else {
                (context.getResources().getDisplayMetrics().heightPixels * 0.80).toInt()
            }
            // The size is set on the window after create(), so it overrides the layout's own wrap
            // size when the dialog is shown.
            dialog.window!!.setLayout(width, height)
            // Applies InputFilterMinMax with the bounds "1" and "12" to the clock-in hour field.
            aetHourIn.setFilters(arrayOf<InputFilter>(InputFilterMinMax("1", "12")))

            // Any change to the clock-in hour recomputes the totals. setBreakHour returns without
            // doing anything until all six time fields have text.
            aetHourIn.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    setBreakHour(
                        aetHourIn,
                        aetMinutesIn,
                        aetMeridianIn,
                        aetHourOut,
                        aetMinutesOut,
                        aetMeridianOut,
                        atvWorkingHours,
                        aetBreakHour
                    )
                }
            })

            aetMinutesIn.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    // At two typed digits, the focus-down target is pointed at the clock-in AM/PM
                    // field. This only sets where focus navigation goes next; it does not move
                    // focus itself.
                    if (aetMinutesIn.text.toString().length == 2) {
                        aetMinutesIn.nextFocusDownId = R.id.aet_meridan_in
                    }
                    setBreakHour(
                        aetHourIn,
                        aetMinutesIn,
                        aetMeridianIn,
                        aetHourOut,
                        aetMinutesOut,
                        aetMeridianOut,
                        atvWorkingHours,
                        aetBreakHour
                    )

                }
            })
            // Caps the marker at two characters, enough for "AM" or "PM".
            aetMeridianIn!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(2)))
            aetMeridianIn.addTextChangedListener(MyTextWatcherPara(aetMeridianIn,
                object : MyTextWatcherPara.AfterDone { // Update listener. override afterTextChanged method.
                    override fun afterTextChanged(editable: Editable) {
                        // Normalises the marker from its first letter, so "a", "am" or "Am" all
                        // become "AM". Anything else is erased, which leaves the field empty, and
                        // setBreakHour then does nothing.
                        var text = editable.toString()
                        if (editable.length > 0) {
                            if (text.length == 2) {
                                // Once two characters are in, focus-down moves on to the clock-out
                                // hour.
                                aetMeridianIn.nextFocusDownId = R.id.aet_hour_out
                                if (editable.toString().equals("")) aetMeridianIn.text.clear()
                                if (!text.equals("AM") || !text.equals("PM")) {
                                    text = text.toUpperCase()
                                }
                            }
                            when {
                                // Any text starting with a or p, in any case, becomes "AM" or
                                // "PM". MyTextWatcherPara is off the field during this setText,
                                // so it does not run this watcher again.
                                text[0].toLowerCase() == 'a' -> {
                                    aetMeridianIn.setText("AM")
                                    aetMeridianIn.setSelection(2)
                                }
                                text[0].toLowerCase() == 'p' -> {
                                    aetMeridianIn.setText("PM")
                                    aetMeridianIn.setSelection(2)
                                }
                                else -> {
                                    aetMeridianIn.setText("")
                                }
                            }


                            setBreakHour(
                                aetHourIn,
                                aetMinutesIn,
                                aetMeridianIn,
                                aetHourOut,
                                aetMinutesOut,
                                aetMeridianOut,
                                atvWorkingHours,
                                aetBreakHour
                            )

                        }
                    }
                }))

            // Same marker handling for clock-out, except that focus-down leads to the break field.
            aetMeridianOut!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(2)))
            aetMeridianOut.addTextChangedListener(MyTextWatcherPara(aetMeridianOut,
                object : MyTextWatcherPara.AfterDone { // Update listener. override afterTextChanged method.
                    override fun afterTextChanged(editable: Editable) {
                        var text = editable.toString()
                        if (editable.length > 0) {
                            if (text.length == 2) {
                                aetMeridianOut.nextFocusDownId = R.id.aetBreakHour
                                if (editable.toString().equals("")) aetMeridianOut.text.clear()
                                if (!text.equals("AM") || !text.equals("PM")) {
                                    text = text.toUpperCase()
                                }
                            }
                            when {
                                text[0].toLowerCase() == 'a' -> {
                                    aetMeridianOut.setText("AM")
                                    aetMeridianOut.setSelection(2)
                                }
                                text[0].toLowerCase() == 'p' -> {
                                    aetMeridianOut.setText("PM")
                                    aetMeridianOut.setSelection(2)
                                }
                                else -> {
                                    aetMeridianOut.setText("")
                                }
                            }


                            setBreakHour(
                                aetHourIn,
                                aetMinutesIn,
                                aetMeridianIn,
                                aetHourOut,
                                aetMinutesOut,
                                aetMeridianOut,
                                atvWorkingHours,
                                aetBreakHour
                            )

                        }

                    }
                }))

            aetHourIn.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    setBreakHour(
                        aetHourIn,
                        aetMinutesIn,
                        aetMeridianIn,
                        aetHourOut,
                        aetMinutesOut,
                        aetMeridianOut,
                        atvWorkingHours,
                        aetBreakHour
                    )
                }
            })

            aetMinutesIn.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    if (aetMinutesIn.text.toString().length == 2) {
                        aetMinutesIn.nextFocusDownId = R.id.aet_meridan_in
                    }
                    setBreakHour(
                        aetHourIn,
                        aetMinutesIn,
                        aetMeridianIn,
                        aetHourOut,
                        aetMinutesOut,
                        aetMeridianOut,
                        atvWorkingHours,
                        aetBreakHour
                    )

                }
            })

            // Gives the clock-out hour the same InputFilterMinMax bounds, "1" and "12", as the
            // clock-in hour.
            aetHourOut!!.setFilters(arrayOf<InputFilter>(InputFilterMinMax("1", "12")))
            // Recomputes the totals on every change to the clock-out hour.
            aetHourOut.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    setBreakHour(
                        aetHourIn,
                        aetMinutesIn,
                        aetMeridianIn,
                        aetHourOut,
                        aetMinutesOut,
                        aetMeridianOut,
                        atvWorkingHours,
                        aetBreakHour
                    )
                }
            });



            // Recomputes on every change to the clock-out minutes, and at two digits points
            // focus-down at the clock-out AM/PM field.
            aetMinutesOut.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    if (aetMinutesOut.text.toString().length == 2) {
                        aetMinutesOut.nextFocusDownId = R.id.aet_meridan_out
                    }
                    setBreakHour(
                        aetHourIn,
                        aetMinutesIn,
                        aetMeridianIn,
                        aetHourOut,
                        aetMinutesOut,
                        aetMeridianOut,
                        atvWorkingHours,
                        aetBreakHour
                    )
                }
            })

            // The dialog becomes cancelable only after it is shown, so back or an outside tap
            // closes it without saving.
            dialog.show()
            dialog.setCancelable(true)
        }

    }

    /**
     * Formats a duration as zero-padded total hours and leftover minutes. Hours do not wrap at 24,
     * so 8 h 15 min (29,700,000 ms) gives "08:15" and 25 h gives "25:00". Values below -1 show a
     * warning dialog first.
     */
    fun getDate(milliSeconds: Long, dateFormat: String?): String? {
        if (milliSeconds < -1) {
            singleButtonDialog(
                context,
                "Please Select Your Hour Accurately.",
                button1Click = {
                }
            )
        }
        val hms = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(milliSeconds),
            TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(milliSeconds)
            )
        )
        println(hms)
        return hms
    }

    /**
     * Recomputes the working-hours text from the six clock fields and the break field. It runs
     * only when all six clock fields are non-empty. A five-character break such as "01:30", or a
     * four-character one such as "1:30", is subtracted. Any other break text leaves the gross
     * clock-out minus clock-in time.
     */
    fun setBreakHour(
        aetHourIn: MaterialEditText,
        aetMinutesIn: MaterialEditText,
        aetMeridianIn: MaterialEditText,
        aetHourOut: MaterialEditText,
        aetMinutesOut: MaterialEditText,
        aetMeridianOut: MaterialEditText,
        atvWorkingHours: AppCompatTextView,
        aetBreakHour: MaterialEditText
    ) {
        if (!aetHourIn.text.isNullOrEmpty() && !aetMinutesIn.text.isNullOrEmpty() && !aetMeridianIn.text.isNullOrEmpty() && !aetHourOut.text.isNullOrEmpty() && !aetMinutesOut.text.isNullOrEmpty() && !aetMeridianOut.text.isNullOrEmpty()) {
            // Handles a full HH:mm break, e.g. "00:30". If working hours is still empty, the gross
            // time is written first, because the break check below reads the total back from that
            // field.
            if (aetBreakHour.text.toString().length == 5) {
                if (atvWorkingHours.text.toString().isEmpty()) {
                    // Both times are placed on the same fixed day, so the difference is pure clock
                    // time; overnight shifts therefore come out negative.
                    val cal1 = Calendar.getInstance()
                    cal1[Calendar.YEAR] = 2000
                    // Any fixed date works, since both calendars use the same one.
                    cal1[Calendar.MONTH] = Calendar.FEBRUARY
                    cal1[Calendar.DATE] = 1
                    // Converts the 12-hour entry to HOUR_OF_DAY: "PM" adds 12 except at 12, while
                    // any other marker treats 12 as 0. So 5 PM gives 17, 12 PM gives 12 and 12 AM
                    // gives 0.
                    when (aetMeridianOut.text.toString()) {
                        "PM" -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            }
                        }
                    }
                    cal1[Calendar.MINUTE] = aetMinutesOut.text.toString().toInt()
                    cal1[Calendar.SECOND] = 0
                    cal1[Calendar.MILLISECOND] = 0
                    val cal2 = Calendar.getInstance()
                    cal2[Calendar.YEAR] = 2000
                    cal2[Calendar.MONTH] = Calendar.FEBRUARY
                    cal2[Calendar.DATE] = 1
                    when (aetMeridianIn.text.toString()) {
                        "PM" -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt() + 12
                            }

                        }
                        else -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            }
                        }
                    }
                    cal2[Calendar.MINUTE] = aetMinutesIn.text.toString().toInt()
                    cal2[Calendar.SECOND] = 0
                    cal2[Calendar.MILLISECOND] = 0
                    // A negative difference means clock-out is earlier on the day than clock-in.
                    // For example, 10 PM to 6 AM is 22:00 against 06:00, and it is rejected with a
                    // message.
                    val diff = cal1.timeInMillis - cal2.timeInMillis
                    if (diff < 0) {
                        singleButtonDialog(
                            context,
                            "Please Select Your Hour Accurately",
                            button1Click = {
                            }
                        )
                        // Returning here leaves working hours empty, so the next edit of any clock
                        // field tries the gross calculation again.
                        return
                    } else {
                        atvWorkingHours.text = getDate(cal1.timeInMillis - cal2.timeInMillis, "hh:mm")
                    }
                }
                // Both values are turned into minutes. Example: in 9:00 AM, out 5:30 PM and break
                // "00:30" give a gross "08:30", so mins1 is 510 and mins2 is 30.
                val totalhour: List<String> = atvWorkingHours.text.toString().split(":")
                val breakhour: List<String> = aetBreakHour.text.toString().split(":")
                var mins1 = (totalhour[0].toInt() * 60) + totalhour[1].toInt()
                var mins2 = (breakhour[0].toInt() * 60) + breakhour[1].toInt()
                // A break longer than the displayed total clears the break field. Working hours
                // keep their previous value until a valid break is entered.
                if (mins2 > mins1) {
                    aetBreakHour.setText("")

                } else {
                    // The clock times are rebuilt to get the gross difference again. The net value
                    // written back is the gross minus the break, which is not derived from the
                    // displayed total.
                    val cal1 = Calendar.getInstance()
                    cal1[Calendar.YEAR] = 2000
                    cal1[Calendar.MONTH] = Calendar.FEBRUARY
                    cal1[Calendar.DATE] = 1
                    when (aetMeridianOut.text.toString()) {
                        "PM" -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            }
                        }
                    }
                    cal1[Calendar.MINUTE] = aetMinutesOut.text.toString().toInt()
                    cal1[Calendar.SECOND] = 0
                    cal1[Calendar.MILLISECOND] = 0
                    val cal2 = Calendar.getInstance()
                    cal2[Calendar.YEAR] = 2000
                    cal2[Calendar.MONTH] = Calendar.FEBRUARY
                    cal2[Calendar.DATE] = 1
                    when (aetMeridianIn.text.toString()) {
                        "PM" -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            }
                        }
                    }
                    cal2[Calendar.MINUTE] = aetMinutesIn.text.toString().toInt()
                    cal2[Calendar.SECOND] = 0
                    cal2[Calendar.MILLISECOND] = 0
                    val diff = cal1.timeInMillis - cal2.timeInMillis
                    if (diff < 0) {
                        singleButtonDialog(
                            context,
                            "Please Select Your Hour Accurately",
                            button1Click = {
                            }
                        )
                    } else {
                        // For the running example, 510 - 30 = 480 minutes, written as "08:00". The
                        // field therefore holds the net time from here on, and the next mins1
                        // comparison uses that smaller value.
                        atvWorkingHours.text = getDate(
                            cal1.timeInMillis - cal2.timeInMillis - mins2 * DateUtils.MINUTE_IN_MILLIS,
                            "hh:mm"
                        )
                    }
                }
            } else if (aetBreakHour.text.toString().length == 4 && (aetBreakHour.text.toString()[1] == ':' || aetBreakHour.text.toString()[3].toString().toInt() > 5)) {
                // Handles a four-character break with a colon in the second position, such as
                // "1:30". The steps match the HH:mm branch: fill the gross time if it is empty,
                // reject a break longer than the total, and otherwise write the net time.
                if (atvWorkingHours.text.toString().isEmpty()) {
                    val cal1 = Calendar.getInstance()
                    cal1[Calendar.YEAR] = 2000
                    cal1[Calendar.MONTH] = Calendar.FEBRUARY
                    cal1[Calendar.DATE] = 1
                    when (aetMeridianOut.text.toString()) {
                        "PM" -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            }
                        }
                    }
                    cal1[Calendar.MINUTE] = aetMinutesOut.text.toString().toInt()
                    cal1[Calendar.SECOND] = 0
                    cal1[Calendar.MILLISECOND] = 0
                    val cal2 = Calendar.getInstance()
                    cal2[Calendar.YEAR] = 2000
                    cal2[Calendar.MONTH] = Calendar.FEBRUARY
                    cal2[Calendar.DATE] = 1
                    when (aetMeridianIn.text.toString()) {
                        "PM" -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            }
                        }
                    }
                    cal2[Calendar.MINUTE] = aetMinutesIn.text.toString().toInt()
                    cal2[Calendar.SECOND] = 0
                    cal2[Calendar.MILLISECOND] = 0
                    val diff = cal1.timeInMillis - cal2.timeInMillis
                    if (diff < 0) {
                        singleButtonDialog(
                            context,
                            "Please Select Your Hour Accurately",
                            button1Click = {
                            }
                        )
                        return
                    } else {
                        atvWorkingHours.text = getDate(cal1.timeInMillis - cal2.timeInMillis, "hh:mm")
                    }
                }

                // "1:30" splits into ["1", "30"], so mins2 is 90.
                val totalhour: List<String> = atvWorkingHours.text.toString().split(":")
                val breakhour: List<String> = aetBreakHour.text.toString().split(":")
                var mins1 = (totalhour[0].toInt() * 60) + totalhour[1].toInt()
                var mins2 = (breakhour[0].toInt() * 60) + breakhour[1].toInt()
                if (mins2 > mins1) {
                    aetBreakHour.setText("")

                } else {
                    val cal1 = Calendar.getInstance()
                    cal1[Calendar.YEAR] = 2000
                    cal1[Calendar.MONTH] = Calendar.FEBRUARY
                    cal1[Calendar.DATE] = 1
                    when (aetMeridianOut.text.toString()) {
                        "PM" -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourOut.text.toString().toInt() == 12) {
                                cal1[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                            }
                        }
                    }
                    cal1[Calendar.MINUTE] = aetMinutesOut.text.toString().toInt()
                    cal1[Calendar.SECOND] = 0
                    cal1[Calendar.MILLISECOND] = 0
                    val cal2 = Calendar.getInstance()
                    cal2[Calendar.YEAR] = 2000
                    cal2[Calendar.MONTH] = Calendar.FEBRUARY
                    cal2[Calendar.DATE] = 1
                    when (aetMeridianIn.text.toString()) {
                        "PM" -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt() + 12
                            }
                        }
                        else -> {
                            if (aetHourIn.text.toString().toInt() == 12) {
                                cal2[Calendar.HOUR_OF_DAY] = 0
                            } else {
                                cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                            }
                        }
                    }
                    cal2[Calendar.MINUTE] = aetMinutesIn.text.toString().toInt()
                    cal2[Calendar.SECOND] = 0
                    cal2[Calendar.MILLISECOND] = 0
                    val diff = cal1.timeInMillis - cal2.timeInMillis
                    if (diff < 0) {
                        singleButtonDialog(
                            context,
                            "Please Select Your Hour Accurately",
                            button1Click = {
                            }
                        )
                    } else {
                        atvWorkingHours.text = getDate(
                            cal1.timeInMillis - cal2.timeInMillis - mins2 * DateUtils.MINUTE_IN_MILLIS,
                            "hh:mm"
                        )
                    }
                }
            } else {
                // When the break text has neither recognised shape (empty, or partial such as
                // "01:"), working hours is overwritten with the gross clock-out minus clock-in
                // time, with no break subtracted.
                val cal1 = Calendar.getInstance()
                cal1[Calendar.YEAR] = 2000
                cal1[Calendar.MONTH] = Calendar.FEBRUARY
                cal1[Calendar.DATE] = 1
                when (aetMeridianOut.text.toString()) {
                    "PM" -> {
                        if (aetHourOut.text.toString().toInt() == 12) {
                            cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                        } else {
                            cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt() + 12
                        }
                    }
                    else -> {
                        if (aetHourOut.text.toString().toInt() == 12) {
                            cal1[Calendar.HOUR_OF_DAY] = 0
                        } else {
                            cal1[Calendar.HOUR_OF_DAY] = aetHourOut.text.toString().toInt()
                        }
                    }
                }
                cal1[Calendar.MINUTE] = aetMinutesOut.text.toString().toInt()
                cal1[Calendar.SECOND] = 0
                cal1[Calendar.MILLISECOND] = 0
                val cal2 = Calendar.getInstance()
                cal2[Calendar.YEAR] = 2000
                cal2[Calendar.MONTH] = Calendar.FEBRUARY
                cal2[Calendar.DATE] = 1
                when (aetMeridianIn.text.toString()) {
                    "PM" -> {
                        if (aetHourIn.text.toString().toInt() == 12) {
                            cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                        } else {
                            cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt() + 12
                        }
                    }
                    else -> {
                        if (aetHourIn.text.toString().toInt() == 12) {
                            cal2[Calendar.HOUR_OF_DAY] = 0
                        } else {
                            cal2[Calendar.HOUR_OF_DAY] = aetHourIn.text.toString().toInt()
                        }
                    }
                }
                cal2[Calendar.MINUTE] = aetMinutesIn.text.toString().toInt()
                cal2[Calendar.SECOND] = 0
                cal2[Calendar.MILLISECOND] = 0
                val diff = cal1.timeInMillis - cal2.timeInMillis
                if (diff < 0) {
                    singleButtonDialog(
                        context,
                        "Please Select Your Hour Accurately",
                        button1Click = {
                        }
                    )
                } else {
                    // With no break, in 9:00 AM and out 5:30 PM give 30,600,000 ms, which is
                    // written as "08:30".
                    atvWorkingHours.text = getDate(cal1.timeInMillis - cal2.timeInMillis, "hh:mm")
                }
            }
        }

    }

    /**
     * Posts the entered hours with the stored bearer token and the same response handling as the
     * short-shift call. The difference is that a transport failure also shows the "please try
     * again" alert.
     */
    fun HourUpdateValue(
        hashMap: HashMap<String, String>, data: dataModel,
        dialog: AlertDialog
    ) {
        (context as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")

        RetrofitClientInstance.API
            ?.updatehours("Bearer " + FireUtils.USER, hashMap)?.enqueue(object :
                Callback<JsonElement?> {
                override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                    (context as MainScreen).hideProgress()
                    (context as MainScreen).iosAlert(
                        context.getString(R.string.pleasetryagain),
                        context
                    )
                }

                override fun onResponse(
                    call: Call<JsonElement?>,
                    response: Response<JsonElement?>?
                ) {
                    var successBoolean = false
                    val jsonobj: JsonElement? = response?.body()
                    (context as MainScreen).hideProgress()
                    try {
                        val jsonObject: JSONObject = JSONObject(jsonobj.toString())
                        // success is read before error_code, so a response missing success goes
                        // straight to the generic alert even when an error code is present.
                        successBoolean = jsonObject.getBoolean("success")
                        val message = jsonObject.getString("message")
                        val errorCode: String = try {
                            jsonObject.getString("error_code")
                        } catch (ex: Exception) {
                            ""
                        }
                        if (successBoolean) {
                            // Marking the record as submitted but not validated makes the row
                            // rebind as the disabled red "Pending" button, without a reload from
                            // the server.
                            data.input = "1"
                            data.validated = "0"
                            notifyDataSetChanged()
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            // The hours dialog closes only on success; on the error paths it stays
                            // open with the user's entries intact.
                            dialog.dismiss()
                        } else if (errorCode.equals("10")) {
                            FireUtils.callLogoutDialog(
                                context.getString(R.string.sessionexpired),
                                context
                            )
                        } else {
                            if (jsonobj != null) {
                                (context as MainScreen).iosAlert(
                                    message,
                                    context
                                )
                            } else {
                                (context as MainScreen).iosAlert(
                                    context.getString(R.string.pleasetryagain),
                                    context
                                )
                            }
                        }
                    } catch (e: Exception) {
                        (context as MainScreen).iosAlert(
                            context.getString(R.string.pleasetryagain),
                            context
                        )
                    }
                }
            })
    }

    /**
     * Shows a one-button message dialog. Launching on the main dispatcher lets it be called from
     * any thread, and the dialog is built on a later pass of the main loop. The dialog cannot be
     * cancelled; its button runs the given callback and then dismisses it, with the label
     * defaulting to "Ok". The context parameter shadows the adapter's own context within this
     * function.
     */
    fun singleButtonDialog(
        context: Context,
        msg: String?,
        button1Text: String = "Ok", button1Click: () -> Unit
    ) {
        CoroutineScope(
            Dispatchers.Main
        ).launch {

            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.ios_dialog_simple)
            val window = dialog.window
            // A transparent window background lets the ios_dialog_simple layout draw its own
            // shape.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btn1: Button = dialog.findViewById(R.id.buttonOk)
            val tvMsg: TextView = dialog.findViewById(R.id.textViewAppName)
            tvMsg.setText(msg)

            btn1.setText(button1Text)
            // The callback runs before dismissal, so it executes while the dialog is still
            // attached.
            btn1.setOnClickListener {
                button1Click()
                dialog.dismiss()
            }

            dialog.show()
        }
    }
}
