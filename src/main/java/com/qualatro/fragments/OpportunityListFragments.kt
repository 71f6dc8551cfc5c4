/*
 * Shows the server's list of available opportunities and lets the user log out, inside a host that
 * must be MainScreen, since every callback casts the activity to it. onCreateView binds one
 * ArrayList to the adapter, and getOpportunitiesData later clears and refills that same list. The
 * list is reloaded on every resume and on pull-to-refresh. After each list response or failure,
 * ifshorttoday asks the server whether to show the opportunity button. A successful load also
 * opens the details of FireUtils.selectedOpportunity when it is set, and clears it afterwards. The
 * logout dialog calls logoutCurrentUser, which drops the stored token and restarts at Login.
 */
package com.qualatro.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.Login
import com.qualatro.activities.MainScreen
import com.qualatro.activities.OpportunityDeatils
import com.qualatro.activities.OpportunityList
import com.qualatro.adapters.OpportinityAdapter
import com.qualatro.apiServices.ApiInterface
import com.qualatro.model.OpportinityData
import com.qualatro.model.OpportinityJobsData
import com.qualatro.utills.FireUtils
import com.qualatro.utills.changeHeaderLayoutColor
import com.qualatro.utills.changeLogo
import com.google.gson.JsonElement

import io.paperdb.Paper

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Progress, alerts, location, the help button and the network check all come from MainScreen, so
 * hosting this fragment in another activity fails at the casts.
 */
class OpportunityListFragments :Fragment(){
    var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: OpportinityAdapter? = null
    var recyclerView: RecyclerView? = null
    var swipeContainer: SwipeRefreshLayout? = null
    var oppertunitybtn: AppCompatImageView? = null
    var logout: AppCompatImageView? = null

    var notodayshifttext: TextView? = null
    var todayshifttext: TextView? = null
    var notodayshifttexto: TextView? = null
    /**
     * This is the very instance handed to the adapter, changed only in place, so
     * notifyDataSetChanged is enough; assigning a new ArrayList here would leave the adapter
     * showing the old one.
     */
    var list: ArrayList<OpportinityJobsData>? = null

    /**
     * Empty until the first successful load, which replaces both with the stored
     * "latitude"/"longitude" values and passes them to the adapter through mylatlong.
     */
    var my_latitude: String = ""
    var my_longitude: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.opportunitieslist, container, false)
        this.recyclerView = view.findViewById(R.id.shiftlistview)
        this.oppertunitybtn = view.findViewById(R.id.oppertunitybtn)
        this.logout = view.findViewById(R.id.logout)

        notodayshifttext = view.findViewById(R.id.notodayshifttext)
        todayshifttext = view.findViewById(R.id.todayshifttext)
        // Nothing in this class makes this text visible again.
        todayshifttext!!.visibility = View.GONE
        notodayshifttexto = view.findViewById(R.id.notodayshifttexto)

        list = ArrayList()
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager
        // The adapter starts with the empty coordinates, since stored ones are read only after a
        // successful response; context!! needs the fragment to be attached here.
        adapter = OpportinityAdapter(list!!, context!!,my_latitude,my_longitude)
        recyclerView!!.adapter = adapter
        // Hidden at start; only ifshorttoday shows it, when the server reports ifShort as true.
        oppertunitybtn!!.visibility = View.GONE
        oppertunitybtn!!.setOnClickListener {
            startActivity(Intent(activity, OpportunityList::class.java))
        }
        logout!!.setOnClickListener {
            logoutDialog("")
        }
        swipeContainer = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipeContainer!!.setOnRefreshListener {

            // Without a network nothing is loaded and the spinner stops at once.
            if ((activity as MainScreen).isNetworkAvailable()) {
                getOpportunitiesData("")
            } else {
                swipeContainer!!.isRefreshing = false
            }
        }
        // Configure the refreshing colors
        swipeContainer!!.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val headerLayout = view.findViewById<View>(R.id.headerlayout)
        changeHeaderLayoutColor(headerLayout)
        val imgHeader = view.findViewById<ImageView>(R.id.logo_for_header)
        changeLogo(imgHeader)
    }

    override fun onResume() {
        super.onResume()
        // Each return to this screen, for example back from the details or OpportunityList
        // screens, reloads the list; with no network the previous contents stay.
        if ((activity as MainScreen).isNetworkAvailable()) {
            getOpportunitiesData("")
        }
    }

    /**
     * today goes into the request body under the key "today"; both callers pass an empty string.
     * The progress shown here is hidden first thing in onResponse and in onFailure.
     */
    fun getOpportunitiesData(today:String) {
        (activity as MainScreen).showProgress()
        val hashMap = HashMap<String,String>()
        hashMap["today"] = today
        // The token is read again on every call, so a token saved after this fragment was created
        // is still used; with none stored the header becomes just "Bearer ".
        FireUtils.USER = Paper.book().read("userToken", "")
        val apiInterface = RetrofitClientInstance.API
        val call = apiInterface?.listavailableopportunities("Bearer " + FireUtils.USER,hashMap)

        call?.enqueue(object : Callback<OpportinityData> {
            override fun onResponse(call: Call<OpportinityData>, response: Response<OpportinityData>?) {
                try {
                    (activity as MainScreen).hideProgress()
                    // The list is cleared before the success check, so a failed or expired-session
                    // response leaves an empty list on screen.
                    if (list != null) {
                        list!!.clear()
                    }
                    // Notifying right after the clear keeps the RecyclerView from holding
                    // positions of items that are gone.
                    adapter?.notifyDataSetChanged()
                    if (response != null) {
                        // A null body, as on an HTTP error, counts as unsuccessful.
                        if (response.body()?.success == true) {
                            (activity as MainScreen).getlocationLocal()
                            Log.e("",""+response.body()!!.data)
                            if (list != null) {
                                list!!.addAll(response.body()!!.data.jobs)
                            }
                            (activity as MainScreen).helpContent = response.body()!!.helpContent?.content
                            (activity as MainScreen).findViewById<Button>(R.id.help_button).visibility = if ((activity as MainScreen).helpContent != null) View.VISIBLE else View.GONE
                            // The empty-state text shows only for a successful response with zero
                            // jobs; failed responses leave it as it was.
                            if(list!=null && list!!.size==0){
                                notodayshifttexto!!.visibility = View.VISIBLE
                            }else{
                                notodayshifttexto!!.visibility = View.GONE
                            }
                            // A missing stored value falls back to "0", so with no saved location
                            // the adapter gets "0" and "0".
                            my_latitude = Paper.book().read("latitude","0")!!
                            my_longitude = Paper.book().read("longitude","0")!!
                            if (adapter!=null) adapter!!.mylatlong(my_latitude,my_longitude)
                            if (adapter != null) adapter!!.notifyDataSetChanged()
                            // Opens a preselected job: with selectedOpportunity "42" and jobs "17"
                            // and "42", the details screen starts for "42" with fromtabbar true;
                            // with no matching job_id, or with an empty list, the same unavailable
                            // alert is shown.
                            if (FireUtils.selectedOpportunity!!.isNotEmpty() && list!!.size>0) {
                                var currentopportunitavailable = false
                                for (item in list!!) {
                                    if (FireUtils.selectedOpportunity.equals(item.job_id)) {
                                        currentopportunitavailable = true
                                        val intent = Intent(context, OpportunityDeatils::class.java)
                                        intent.putExtra("opportinity", item)
                                        intent.putExtra("fromtabbar", true)
                                        startActivity(intent)
                                    }
                                }
                                if (!currentopportunitavailable) {
                                    (context as MainScreen).iosAlert(getString(R.string.noopportunityavilablealert), activity as MainScreen)
                                }
                            }else if(FireUtils.selectedOpportunity!!.isNotEmpty()){
                                (context as MainScreen).iosAlert(getString(R.string.noopportunityavilablealert), activity as MainScreen)
                            }
                            // Cleared after it is handled so a later refresh or resume does not
                            // open the same details or repeat the alert; it is not cleared on
                            // failed responses.
                            FireUtils.selectedOpportunity = ""
                        } else {
                            // Kotlin's equals on a nullable String gives false for null, so a null
                            // body or any code other than "10" gets the retry alert, and only "10"
                            // brings up the session-expired logout.
                            if (response.body()?.error_code.equals("10")) {
                                FireUtils.callLogoutDialog(getString(R.string.sessionexpired), activity as MainScreen)
                            } else {
                                (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain),activity as MainScreen)
                            }
                        }
                    } else {
                        (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain), activity as MainScreen)
                    }
                }catch (e:Exception){}
                // Placed after the try so the spinner stops and the button check runs even when
                // the block above threw, since its exceptions are dropped.
                swipeContainer!!.isRefreshing = false
                ifshorttoday() // toggles the opportunity button
            }

            // The button check also runs here, so its visibility is refreshed whether or not the
            // list request reached the server.
            override fun onFailure(call: Call<OpportinityData>, t: Throwable) {
                (activity as MainScreen?)?.hideProgress()
                ifshorttoday()
                swipeContainer!!.isRefreshing = false
            }
        })
    }

    /**
     * The cancel button only closes the dialog; the logout button closes it and sends the device
     * token and the platform value "1" to logoutCurrentUser.
     */
    fun logoutDialog(msg: String?) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the dialog closes only through its cancel or logout button.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.logout_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val no = dialog.findViewById<TextView>(R.id.ios_cancel)
        no.setOnClickListener { dialog.dismiss() }
        val yes = dialog.findViewById<TextView>(R.id.ios_logout)
        yes.setOnClickListener {
            dialog.dismiss()
            val hashMap = HashMap<String,String>()
            hashMap["token"] = FireUtils.deviceToken
            hashMap["platform"] = "1"
            logoutCurrentUser(hashMap)
        }
        dialog.show()
    }

    fun logoutCurrentUser(hashMap: HashMap<String, String>) {
        (activity as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")
        val apiInterface = RetrofitClientInstance.API
        val call = apiInterface?.logout("Bearer " + FireUtils.USER,hashMap)
        call?.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                (activity as MainScreen).hideProgress()
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>?) {
                val jsonResponse = response?.body()
                (activity as MainScreen).hideProgress()
                try {
                    // The JSON body is turned back into text and parsed; a null body becomes the
                    // text "null", which JSONObject rejects, so the catch shows the retry alert.
                    val jsonObject = JSONObject(jsonResponse.toString())
                    val success = jsonObject.getBoolean("success")
                    val message = jsonObject.getString("message")
                    // Both branches do the same: delete the token, toast the server message, start
                    // Login with CLEAR_TASK and NEW_TASK so the old activities leave the task, and
                    // finish MainScreen. The user stays logged in only when the response cannot be
                    // parsed or lacks "success" or "message".
                    if (success) {
                        Paper.book().delete("userToken")
                        Toast.makeText(activity as MainScreen, message, Toast.LENGTH_LONG).show()
                        val intent = Intent(activity, Login::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        (activity as MainScreen).finish()
                    } else {
                        Paper.book().delete("userToken")
                        Toast.makeText(activity as MainScreen, message, Toast.LENGTH_LONG).show()
                        val intent = Intent(activity, Login::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        (activity as MainScreen).finish()
                    }
                } catch (e: Exception) {
                    (activity as MainScreen).iosAlert(getString(R.string.pleasetryagain), activity!!)
                }
            }

        })
    }

    /**
     * Runs with no progress indicator. A failed call, a parse error or success false leaves the
     * button as it was; only a successful response sets it from data.ifShort.
     */
    fun ifshorttoday() {
        FireUtils.USER = Paper.book().read("userToken", "")
        val apiInterface: ApiInterface? = RetrofitClientInstance.API
        val call: Call<JsonElement>? = apiInterface?.ifshorttoday("Bearer " + FireUtils.USER)
        call?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>?) {
                val jsonResponse = response?.body()
                try {
                    val jsonObject = JSONObject(jsonResponse.toString())
                    val success = jsonObject.getBoolean("success")
                    val message = jsonObject.getString("message")
                    // "data" is read before success is checked, so a response without a data
                    // object throws here and is ignored even when success is true.
                    val data = jsonObject.getJSONObject("data")
                    if(success){
                        if(data.getBoolean("ifShort")){
                            oppertunitybtn!!.visibility = View.VISIBLE
                        }else{
                            oppertunitybtn!!.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {}
            }
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {}
        })
    }
}
