/*
 * Shows the user's shifts under two tabs, upcoming and current-or-past, each filled from its own
 * authenticated API call into one list shown by a RecyclerView. onCreateView wires the views and
 * selects the upcoming tab, which also starts that tab's fetch. onResume fetches again for
 * whichever tab todayValue marks. Both fetches clear and refill the same list, switch an
 * empty-state text and set help content on the host activity, so the fragment must be hosted by
 * MainScreen. ifshorttoday queries a separate endpoint and, on success, reselects the upcoming tab
 * by simulating a click.
 */
package com.qualatro.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.adapters.ShiftsAdapter
import com.qualatro.model.InProgressShift
import com.qualatro.model.dataModel
import com.qualatro.utills.FireUtils
import com.qualatro.utills.changeHeaderLayoutColor
import com.google.gson.JsonElement

import io.paperdb.Paper

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShiftListFragments : Fragment() {
    var recyclerView: RecyclerView? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: ShiftsAdapter? = null
    /**
     * The adapter holds this same instance, so the fetches change it in place and then notify the
     * adapter. Assigning a new list here would leave the adapter showing the old one.
     */
    var list: ArrayList<dataModel>? = null
    var notodayshifttexto: TextView? = null
    var upcomming: AppCompatTextView? = null
    var currentorpast: AppCompatTextView? = null
    /**
     * Marks the active tab: "1" means upcoming and "" means current-or-past. callData reads it to
     * pick the fetch.
     */
    var todayValue = "1"
    var checkShortShift = "1"
    /**
     * Holds the last selected tab, so tabSelector can clear its selected state before marking the
     * new one.
     */
    var selctedTabText: AppCompatTextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.shiftlistfragments, container, false)
        recyclerView = v.findViewById(R.id.shiftlistview)
        notodayshifttexto = v.findViewById(R.id.notodayshifttexto)
        upcomming = v.findViewById(R.id.upcomming)
        currentorpast = v.findViewById(R.id.currentorpast)
        list = ArrayList()
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager
        // The adapter is built on the list created just above, so both share one instance.
        adapter = ShiftsAdapter(list, (context)!!)
        recyclerView!!.adapter = adapter
        upcomming!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                tabSelector(upcomming!!)
            }
        })

        currentorpast!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                tabSelector(currentorpast!!)
            }
        })

        // Selecting the tab here both highlights it and starts the first fetch, if the network is
        // available.
        tabSelector(upcomming!!)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
// setting header layout color

        val headerLayout: View = view.findViewById(R.id.headerlayout)
        changeHeaderLayoutColor(headerLayout)
    }

    private fun tabSelector(v: AppCompatTextView) {
        // Safe call, because nothing has been selected yet on the first call from onCreateView.
        selctedTabText?.isSelected=false

        when (v.id) {
            R.id.upcomming -> {
                todayValue = "1"
                currentorpast!!.isSelected = false
                upcomming!!.isSelected = true
                selctedTabText=upcomming
                selctedTabText!!.isSelected=true
                upcomming!!.setTextColor(activity!!.resources.getColor(R.color.white))
                currentorpast!!.setTextColor(activity!!.resources.getColor(R.color.themecolor))

                // Without a network connection only an alert is shown. The list keeps whatever the
                // other tab last loaded, while the tab highlight has already switched.
                if ((activity as MainScreen).isNetworkAvailable()) {
                    getUpcomingData()
                } else {
                    (activity as MainScreen).iosAlert(getString(R.string.netError),(activity as MainScreen))
                }
            }

            R.id.currentorpast -> {
                // The empty string is the value callData tests to choose getPastCurrent.
                todayValue = ""
                selctedTabText=currentorpast
                selctedTabText!!.isSelected=true
                currentorpast!!.isSelected = true
                upcomming!!.isSelected = false
                upcomming!!.setTextColor(activity!!.resources.getColor(R.color.themecolor))
                currentorpast!!.setTextColor(activity!!.resources.getColor(R.color.white))

                if ((activity as MainScreen).isNetworkAvailable()) {
                    getPastCurrent()
                } else {
                    (activity as MainScreen).iosAlert(getString(R.string.netError),(activity as MainScreen))
                }
            }
        }

    }


    override fun onResume() {
        super.onResume()
        // With no network, the list is left as it was and no alert is shown.
        if ((activity as MainScreen).isNetworkAvailable()) {
            callData()
        }
    }

    fun callData() {
        // For example, after the user taps the current-or-past tab, todayValue is "", so returning
        // to the fragment calls getPastCurrent.
        if (todayValue == "") {
            getPastCurrent()
        } else {
            getUpcomingData()
        }
    }

    fun getUpcomingData() {
        (activity as MainScreen).showProgress()
        val parms = HashMap<String, String?>()
        // Both fetches send the same parameter map with an empty "today" value. Only the endpoint
        // differs.
        parms["today"] = ""
        // The token is read from Paper storage on every call, defaulting to "" when none is
        // stored, and is kept in FireUtils.USER for the bearer header.
        FireUtils.USER = Paper.book().read("userToken", "")

        // If API is null, the call is null and nothing is enqueued.
        val call = RetrofitClientInstance.API?.getupcomingData("Bearer " + FireUtils.USER, parms)
        call?.enqueue(object : Callback<InProgressShift> {
            override fun onResponse(call: Call<InProgressShift>, response: Response<InProgressShift>?) {
                (activity as MainScreen? ?: return).hideProgress()
                // A null body, as on an HTTP error, counts as unsuccessful and gets the retry alert.
                if (response != null) {
                    // A missing or false success flag goes to the else branch, which checks the
                    // error code.
                    if (response.body()?.success == true) {
                        // Clearing first keeps the other tab's rows from mixing with this
                        // response.
                        list?.clear()
                        Log.e("", response.body()!!.data.toString())
                        list?.addAll(response.body()!!.data)
                        (activity as MainScreen).helpContent = response.body()!!.helpContent?.content
                        (activity as MainScreen).findViewById<Button>(R.id.help_button).visibility = if ((activity as MainScreen).helpContent != null) View.VISIBLE else View.GONE
                        // The empty-state text shows only when the server returns zero shifts.
                        if (list!!.size == 0) {
                            notodayshifttexto!!.visibility = View.VISIBLE
                        } else {
                            notodayshifttexto!!.visibility = View.GONE
                        }

                        // Notifying only after the list is refilled keeps the adapter from drawing
                        // a half-updated list.
                        adapter?.notifyDataSetChanged()
                    } else {
                        // Error code "10" is treated as an expired session and opens the logout
                        // dialog. Any other failure gets a retry alert.
                        if (response.body()?.error_code == "10") {
                            FireUtils.callLogoutDialog(getString(R.string.sessionexpired), (activity as MainScreen))
                        } else {
                            (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain),(activity as MainScreen))
                        }
                    }
                } else {
                    (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain),(activity as MainScreen))
                }
            }

            // A network failure only hides the progress indicator. No alert is shown and the list
            // keeps its previous rows.
            override fun onFailure(call: Call<InProgressShift>, t: Throwable) {
                (activity as MainScreen?)?.hideProgress()
            }
        })
    }


    /**
     * Follows the same response handling as getUpcomingData, but calls the past-and-current
     * endpoint.
     */
    fun getPastCurrent() {
        (activity as MainScreen).showProgress()
        val parms = HashMap<String, String?>()
        parms["today"] = ""
        FireUtils.USER = Paper.book().read("userToken", "")

        val call = RetrofitClientInstance.API?.getpastCurrentData("Bearer " + FireUtils.USER, parms)
        call?.enqueue(object : Callback<InProgressShift> {
            override fun onResponse(call: Call<InProgressShift>, response: Response<InProgressShift>?) {
                (activity as MainScreen? ?: return).hideProgress()
                // A null response gets the same retry alert as a null body.
                if (response != null) {
                    if (response.body()?.success == true) {
                        // Clearing first keeps rows from the upcoming tab from mixing with this
                        // response.
                        list?.clear()
                        Log.e("", response.body()!!.data.toString())
                        list?.addAll(response.body()!!.data)
                        (activity as MainScreen).helpContent = response.body()!!.helpContent?.content
                        (activity as MainScreen).findViewById<Button>(R.id.help_button).visibility = if ((activity as MainScreen).helpContent != null) View.VISIBLE else View.GONE
                        // The empty-state text shows only when the server returns zero shifts.
                        if (list!!.size == 0) {
                            notodayshifttexto!!.visibility = View.VISIBLE
                        } else {
                            notodayshifttexto!!.visibility = View.GONE
                        }
                        // Notifying only after the list is refilled keeps the adapter from drawing
                        // a half-updated list.
                        adapter?.notifyDataSetChanged()
                    } else {
                        // As with the upcoming fetch, error code "10" opens the session-expired
                        // logout dialog.
                        if (response.body()?.error_code == "10") {
                            FireUtils.callLogoutDialog(getString(R.string.sessionexpired), (activity as MainScreen))
                        } else {
                            (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain),(activity as MainScreen))
                        }
                    }
                } else {
                    (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain),(activity as MainScreen))
                }
            }

            // A network failure only hides the progress indicator. No alert is shown and the list
            // keeps its previous rows.
            override fun onFailure(call: Call<InProgressShift>, t: Throwable) {
                (activity as MainScreen?)?.hideProgress()
            }
        })

    }


    /**
     * Reads the response as raw JSON instead of a typed model, so the success flag and message are
     * picked out by key.
     */
    fun ifshorttoday() {
        (activity as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")
        val call =
                RetrofitClientInstance.API?.ifshorttoday(
                        "Bearer " + FireUtils.USER)
        call?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>?) {
                (activity as MainScreen? ?: return).hideProgress()
                // A null body, as on an HTTP error, is read as an empty object, so it counts as
                // unsuccessful and reaches the retry alert below.
                val data = response?.body()
                // The body is turned back into text and parsed with org.json. A null body becomes
                // "{}".
                val obj = JSONObject(data?.toString() ?: "{}")
                // optBoolean returns false when the key is missing, so a body without "success"
                // counts as a failure.
                val status = obj.optBoolean("success")
                val message = obj.optString("message")
                if (status) {
                    todayValue = "1"
                    // The upcoming tab is made visible before it is clicked, so a tab hidden
                    // elsewhere can still be restored here.
                    upcomming!!.visibility = View.VISIBLE

                    if (todayValue == "1") {
                        // performClick runs the tab's click listener, which goes through
                        // tabSelector and fetches upcoming data.
                        upcomming!!.performClick()
                    } else {
                        currentorpast!!.performClick()
                    }
                } else {
                    // A body that parsed but failed shows the server's message, which optString
                    // gives as an empty string when the key is missing.
                    if (data != null) {
                        (activity as MainScreen).iosAlert(
                               message, (activity as MainScreen))
                    } else {
                        (activity as MainScreen).iosAlert(
                                getString(R.string.pleasetryagain), (activity as MainScreen))
                    }

                }
            }

            // A failed request only hides the progress indicator. No alert is shown.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                (activity as MainScreen?)?.hideProgress()
            }
        })
    }
}
