/*
 * Shows a list of notifications in a RecyclerView where each row can be swiped to reveal a delete
 * action. onBindViewHolder fills in the text and a reformatted date, changes the text colour as
 * the row opens or closes, and sends row taps to a bottom tab of MainScreen. A delete tap opens a
 * confirmation dialog, and confirming passes the id to deleteNotificationWebCall. That call sends
 * the request with the stored bearer token and, on success, removes the row from results and
 * refreshes the list. The context is cast to MainScreen for taps, progress and alerts, so it must
 * be that activity.
 */
package com.qualatro.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.model.ALlNotificationData
import com.qualatro.utills.FireUtils
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.google.gson.JsonElement

import io.paperdb.Paper

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationAdapter(var results: ArrayList<ALlNotificationData>?, val context: Context) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {


    /**
     * Looks up the row views once, when the notification_item layout is inflated, so rebinding
     * does not search the tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var notificationName: TextView = itemView.findViewById(R.id.notificationName)
        var notificationDate: TextView = itemView.findViewById(R.id.notificationDate)
        var swipeRevealLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipelay)
        var mainlayout: ConstraintLayout = itemView.findViewById(R.id.mainlayout)
        var deleteItem: LinearLayout = itemView.findViewById(R.id.deleteItem)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {


        //This view holder inflates to layout

        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never called for it.
        return this.results?.size ?: 0
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // set the data to the text view


        holder.notificationName.text = results!![position].pivot.text ?: results!![position].text

        // The raw string is kept so it can be shown unchanged if reformatting fails.
        var rawDate = results!![position].pivot.created_at
        var createdDate: String = ""

        try {
            // The input is read as year-month-day with a 24-hour time. The output has the day, the
            // full month name, the year and a 12-hour time with an AM/PM marker. The output
            // pattern uses the default locale for the month name.
            val fsdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            val tsdf = SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
            createdDate = tsdf.format(fsdf.parse(rawDate))
        } catch (e: Exception) {
            // A null date or one that does not match the input pattern ends up here, and the empty
            // result makes the raw string show instead.
            createdDate = ""

        }




        try {
            // An empty string means parsing failed, so the raw value is shown.
            if (createdDate.isNotEmpty()) {
                holder.notificationDate.text = createdDate

            } else {
                holder.notificationDate.text = rawDate

            }


        } catch (e: Exception) {
            holder.notificationDate.text = rawDate

        }



        // The listener captures position and id from this bind. It closes the swipe with animation
        // before the dialog opens.
        holder.deleteItem.setOnClickListener {
            holder.swipeRevealLayout.close(true)


            deleteDialog(position, results!![position].pivot.id)

        }





        // Setting the listener on every bind replaces the one a recycled holder had, so colours
        // follow the current row.
        holder.swipeRevealLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(view: SwipeRevealLayout?) {
                holder.notificationName.setTextColor(ContextCompat.getColor(context, R.color.swipeon))


            }

            override fun onClosed(view: SwipeRevealLayout?) {
                holder.notificationName.setTextColor(ContextCompat.getColor(context, R.color.swipeoff))

            }

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
                Log.e("hereSlide", "")

            }
        })

        // The opportunity is cleared first, so only type "4" rows carry a job id to the
        // opportunities tab. Ids "2" and "5" open the shifts tab, and any other id only clears the
        // opportunity.
        holder.mainlayout.setOnClickListener {
            FireUtils.selectedOpportunity = ""

            if (results!![position].id.equals("2") || results!![position].id.equals("5")) {
                (context as MainScreen).bottomNavigationView!!.selectedItemId = R.id.shifts

            } else if (results!![position].id.equals("4")) {
                FireUtils.selectedOpportunity = results!![position].pivot.job_id

                (context as MainScreen).bottomNavigationView!!.selectedItemId = R.id.opportunities

            }

        }


    }

    /**
     * Reuses the logout dialog layout with new labels. It cannot be cancelled from outside, so
     * only Cancel or Yes close it, and the transparent window lets the layout's own background
     * show.
     */
    fun deleteDialog(pos: Int, id: String) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.logout_dialog)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        var iosheading = dialog.findViewById<TextView>(R.id.ios_text_logout)
        iosheading.text = "Are you sure you want to delete this notification?"
        var cancel = dialog.findViewById<TextView>(R.id.ios_cancel)
        cancel.setOnClickListener { dialog.dismiss() }
        var yes = dialog.findViewById<TextView>(R.id.ios_logout)
        cancel.text = "Cancel"
        yes.text = "Yes"
        // The dialog is dismissed before the request, and the id is sent as a one-entry map under
        // the key "id".
        yes.setOnClickListener {
            dialog.dismiss()
            val hashmap = HashMap<String, String>()
            hashmap["id"] = id
            deleteNotificationWebCall(hashmap, pos)
        }
        dialog.show()
    }


    fun deleteNotificationWebCall(hashMap: HashMap<String, String>, pos: Int) {


        (context as MainScreen).showProgress()
        // The token is reloaded from Paper storage on every call, with an empty string as the
        // default, and cached in FireUtils.USER.
        FireUtils.USER = Paper.book().read("userToken", "")

        val request = RetrofitClientInstance.API?.deleteNotification("Bearer " + FireUtils.USER, hashMap)
        request?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                // A null body becomes the text "null", which JSONObject cannot parse, so the catch
                // shows the retry alert.
                val body = response?.body()
                (context as MainScreen).hideProgress()

                try {
                    val jsonObject = JSONObject(body.toString())
                    // If the "success" or "message" key is missing, an exception is thrown and the
                    // generic retry alert is shown.
                    val status = jsonObject.getBoolean("success")
                    val message = jsonObject.getString("message")

                    if (status) {

                        // Removes the row at the position captured when it was bound, then
                        // refreshes the whole list so the remaining rows rebind with new
                        // positions.
                        results!!.removeAt(pos)
                        notifyDataSetChanged()


                        // The success alert appears after 400 ms, and the fragment's showtext runs
                        // after 300 ms with its exceptions ignored.
                        Handler().postDelayed({ (context as MainScreen).iosAlert(message, context) }, 400)

                        Handler().postDelayed({
                            try {
                                (context as MainScreen).notificationListFragments!!.showtext()

                            } catch (e: Exception) {

                            }
                        }, 300)


                    } else {
                        // On a false status the server's message is shown if present, otherwise
                        // the generic retry text.
                        if (message != null && message.isNotEmpty()) {
                            (context as MainScreen).iosAlert(message, context)

                        } else {
                            (context as MainScreen).iosAlert(context.getString(R.string.pleasetryagain), context)

                        }
                    }

                } catch (e: Exception) {
                    (context as MainScreen).iosAlert(context.getString(R.string.pleasetryagain), context)

                }


            }

            // On a network failure the progress indicator is hidden, the row stays and the retry
            // alert is shown.
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {


                (context as MainScreen).hideProgress()
                (context as MainScreen).iosAlert(context.getString(R.string.pleasetryagain), context)

            }
        })


    }

























}
