/*
 * Shows the signed-in user's available opportunities in a vertical list and fetches them again on
 * every resume. onCreate builds the adapter around one shared list, which later calls clear and
 * refill in place so the adapter keeps the same instance. getOpportunitiesData sends the stored
 * token as a bearer header with the today filter. On success it fills the list, toggles the
 * empty-state text and passes the user's coordinates to the adapter. Error code 10 opens the
 * logout dialog, and other failures show a retry alert.
 */
package com.qualatro.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.adapters.OpportinityAdapterWithouttabbar
import com.qualatro.model.OpportinityData
import com.qualatro.model.OpportinityJobsData
import com.qualatro.utills.FireUtils
import com.google.gson.JsonElement

import io.paperdb.Paper

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OpportunityList : BaseActivity() {
    var recyclerView: RecyclerView? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    var list: ArrayList<OpportinityJobsData>? = null
    var adapter: OpportinityAdapterWithouttabbar? = null
    /**
     * Sent as the today parameter on each resume, and nothing here changes it from 1.
     */
    var todayValue = "1"
    /**
     * These stay empty until the first successful response, which passes them to the adapter again
     * through mylatlong.
     */
    var my_latitude:String = ""
    var my_longitude:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opportunity)
        recyclerView = findViewById(R.id.shiftlistview)
        list = ArrayList()
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        // The adapter gets the still-empty coordinates and holds this list instance, so later code
        // must change the list rather than replace it.
        adapter = OpportinityAdapterWithouttabbar(
            list,
            this,
            my_latitude,
            my_longitude
        )
        recyclerView!!.adapter = adapter

        findViewById<AppCompatImageView>(R.id.backbtn).setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // This runs after onCreate and again whenever the screen comes back into view, so the list
        // is refetched each time.
        if (isNetworkAvailable()) {
            getOpportunitiesData(todayValue)
        } else {
            iosAlert(getString(R.string.netError), this)
        }
    }

    fun getOpportunitiesData(today: String) {
        showProgress()
        val params: HashMap<String, String> = HashMap()
        params["today"] = today
        // The token is read again from Paper on each call, so a token saved on another screen is
        // used.
        FireUtils.USER = Paper.book().read("userToken", "")
        val apiService = RetrofitClientInstance.API
        if (apiService != null) {
            val call = apiService.listavailableopportunities("Bearer " + FireUtils.USER,params)
            if (call != null) {
                call.enqueue(object : Callback<OpportinityData?> {
                    override fun onResponse(call: Call<OpportinityData?>?, response: Response<OpportinityData?>?) {
                        hideProgress()
                        // The list is emptied before the response is checked, so every error
                        // branch leaves the screen with no rows.
                        if (list != null) list!!.clear()
                        adapter?.notifyDataSetChanged()
                        if (response != null) {
                            // A null body (an HTTP error status) takes the error branch.
                            if (response.body()?.success == true) {
                                Log.e("", "" + response.body()!!.data)
                                // Rows are added to the existing list rather than swapped in,
                                // which keeps the adapter's reference valid.
                                if(list != null) list!!.addAll(response.body()!!.data.jobs)
                                // When there are zero jobs the no-shift text is shown, and when
                                // there are any jobs it is hidden.
                                if (list != null && list!!.size == 0) {
                                    findViewById<TextView>(R.id.notodayshifttexto).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.notodayshifttexto).visibility = View.GONE
                                }
                                my_latitude = response.body()!!.data.my_latitude
                                my_longitude = response.body()!!.data.my_longitude
                                // The coordinates reach the adapter before the second notify, so
                                // rows bind with the new values.
                                adapter?.mylatlong(my_latitude,my_longitude)
                                adapter?.notifyDataSetChanged()
                            } else {
                                // Kotlin's equals on a nullable String is null-safe, so a missing
                                // body or error_code falls through to the generic alert.
                                if (response.body()?.error_code.equals("10")) {
                                    FireUtils.callLogoutDialog(getString(R.string.pleasetryagain), this@OpportunityList)
                                } else {
                                    iosAlert(getString(R.string.pleasetryagain), this@OpportunityList)
                                }
                            }
                        } else {
                            iosAlert(getString(R.string.pleasetryagain), this@OpportunityList)
                        }
                    }

                    // A network failure keeps the list's old contents and asks to try again.
                    override fun onFailure(call: Call<OpportinityData?>?, t: Throwable?) {
                        hideProgress()
                        iosAlert(getString(R.string.pleasetryagain), this@OpportunityList)
                    }
                })
            }
        }
    }

    /**
     * Asks the server whether the user is short today and reacts only to a failed answer. A
     * success shows nothing, and a network failure only hides the progress.
     */
    fun ifshorttoday() {
        showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")
        val apiService = RetrofitClientInstance.API
        if (apiService != null) {
            val call = apiService.ifshorttoday("Bearer " + FireUtils.USER)
            if (call != null) {
                call.enqueue(object : Callback<JsonElement?> {
                    // A null body or a missing key reads as a failure.
                    override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                        hideProgress()
                        val `object` =
                            response?.body()
                        // The Gson tree is turned back into text so org.json can read it with opt
                        // lookups, which don't throw on absent keys.
                        val jsonObject = JSONObject(`object`?.toString() ?: "{}")
                        val success = jsonObject.optBoolean("success")
                        // When the body has no message key, the generic retry text is shown
                        // instead.
                        val message = jsonObject.optString("message", getString(R.string.pleasetryagain))
                        if (!success) {
                            // A null body (an HTTP error status) gets the generic message.
                            if (`object` != null) {
                                iosAlert(message, this@OpportunityList)
                            } else {
                                iosAlert(getString(R.string.pleasetryagain), this@OpportunityList)
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                        hideProgress()
                    }
                })
            }
        }
    }

    /**
     * Closes the screen with a slide-down exit animation in place of the default transition.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)    }
}
