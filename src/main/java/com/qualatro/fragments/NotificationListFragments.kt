/*
 * Shows a paged list of notifications in a RecyclerView. It loads page 1 when the view is created
 * and adds later pages as the user scrolls to the last row. Both requests read the stored user
 * token, call the same notification endpoint with a bearer header and a page number, and write
 * into one shared list that the adapter was built on, so each result only needs a
 * notifyDataSetChanged. The first-page load clears the list, drives the hosting MainScreen's
 * progress indicator, help button and alerts, and keeps the response whose last_page limits
 * paging. Later pages use the footer spinner and the callToweb flag, so only one next-page request
 * runs at a time.
 */
package com.qualatro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.adapters.NotificationAdapter
import com.qualatro.apiServices.ApiInterface
import com.qualatro.model.ALlNotificationData
import com.qualatro.model.NotificationListData
import com.qualatro.utills.FireUtils
import com.qualatro.utills.changeHeaderLayoutColor
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationListFragments : Fragment() {

    var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: NotificationAdapter? = null
    /**
     * The list is changed in place and never replaced, because the adapter holds this same
     * reference.
     */
    var list: ArrayList<ALlNotificationData>? = null
    var recyclerView: RecyclerView? = null
    var footerView: ProgressBar? = null
    /**
     * True while a next-page request is running; the scroll listener checks it so that repeated
     * scroll events do not ask for the same page twice.
     */
    var callToweb: Boolean? = false
    /**
     * Highest page requested so far; refreshData sets it back to 1.
     */
    var pageNumber = 1
    /**
     * Last successful first-page response; paging stays off until it is set, because last_page is
     * read from it.
     */
    var notificationData: NotificationListData? = null
    var notodayshifttexto: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.notificationlistfragments, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.shiftlistview)
        footerView = view.findViewById<ProgressBar>(R.id.footerView)
        notodayshifttexto = view.findViewById(R.id.notodayshifttexto)
        list = ArrayList()
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager
        // The adapter gets the list object itself, so later clear and addAll calls appear after
        // notifyDataSetChanged; context!! needs the fragment to be attached.
        adapter = NotificationAdapter(list, context!!)
        recyclerView!!.adapter = adapter
        // Every scroll change checks the conditions again. For example, with last_page 3 and
        // pageNumber 1, reaching the end requests page 2, then page 3, and after that nothing
        // happens because 3 is not greater than 3.
        recyclerView!!.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(
                view: View,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (isLastItemDisplaying(recyclerView!!) && callToweb == false && notificationData != null && notificationData!!.data != null) {
                    if (notificationData!!.data!!.last_page.toInt() > pageNumber) {
                        // The counter goes up before the request and back down if the page
                        // fails, so the next load of the list end asks for that page again.
                        pageNumber++
                        paginationCallNotifications(pageNumber)
                    }
                }
            }
        })
        // Starts the first-page load as soon as the view and adapter exist.
        refreshData()
        return view
    }

    private fun isLastItemDisplaying(recyclerView: RecyclerView): Boolean {
        // An empty adapter never counts as being at the end, so an empty list never starts paging.
        if (recyclerView.adapter!!.itemCount != 0) {
            // The cast relies on the LinearLayoutManager set in onCreateView.
            val lastVisibleItemPosition =
                (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            // Only a fully visible final row counts; a partly shown last row returns false until
            // it is completely on screen.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.adapter!!.itemCount - 1)
                return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val headerLayout = view.findViewById<View>(R.id.headerlayout)
        changeHeaderLayoutColor(headerLayout)
    }

    // Refresh Data...
    fun refreshData() {
        // Paging restarts at page 1; with no network nothing is requested and the current list
        // stays as it is.
        pageNumber = 1
        if ((activity as MainScreen).isNetworkAvailable())
            getNotifications(pageNumber)
    }

    // Get All Notifications...
    fun getNotifications(pageNumber: Int) {
        FireUtils.selectedOpportunity = ""
        (activity as MainScreen).showProgress()
        // The token is read again on every call, so the header always uses whatever token is
        // stored at that moment.
        FireUtils.USER = Paper.book().read("userToken", "")
        val api: ApiInterface? = RetrofitClientInstance.API
        val call: Call<NotificationListData>? =
            api?.getNotificationData("Bearer " + FireUtils.USER, pageNumber.toString())
        // The request is queued only when both the API instance and the call exist.
        if (call != null) {
            call.enqueue(object : Callback<NotificationListData?> {
                override fun onResponse(
                    call: Call<NotificationListData?>,
                    response: Response<NotificationListData?>?
                ) {
                    (activity as MainScreen? ?: return).hideProgress()
                    if (response != null) {
                        if (response.body()?.success == true) {
                            // Clearing first makes page 1 replace the list instead of adding to
                            // it; if reading the body throws, the catch leaves the list empty and
                            // shows the empty-state text.
                            list?.clear()
                            try {
                                notificationData = response.body()!!
                                if (list != null)
                                    list!!.addAll(notificationData!!.data!!.all_notifications)
                                (activity as MainScreen).helpContent = response.body()!!.helpContent?.content
                                (activity as MainScreen).findViewById<Button>(R.id.help_button).visibility = if ((activity as MainScreen).helpContent != null) View.VISIBLE else View.GONE
                                // Shows the empty-state text only when page 1 had no
                                // notifications.
                                if (list!!.size==0){
                                    notodayshifttexto!!.visibility=View.VISIBLE
                                }else{
                                    notodayshifttexto!!.visibility=View.GONE
                                }
                                adapter?.notifyDataSetChanged()
                            } catch (e: Exception) {
                                notodayshifttexto!!.visibility=View.VISIBLE
                                adapter?.notifyDataSetChanged()
                            }
                        } else {
                            // Error code "10" opens the logout dialog; any other unsuccessful
                            // body, including a missing one, shows the retry alert instead.
                            if (response.body()?.error_code.equals("10")) {
                                FireUtils.callLogoutDialog(
                                    this@NotificationListFragments.getString(R.string.pleasetryagain),
                                    activity as MainScreen
                                )
                            } else
                                (activity as MainScreen).iosAlert(
                                    this@NotificationListFragments.getString(R.string.pleasetryagain),
                                    activity as MainScreen
                                )
                        }
                    } else {
                        (activity as MainScreen).iosAlert(
                            this@NotificationListFragments.getString(R.string.pleasetryagain),
                            activity as MainScreen
                        )
                    }
                }

                // A network failure hides the progress indicator and alerts the user, but leaves
                // the list as it was.
                override fun onFailure(call: Call<NotificationListData?>, t: Throwable) {
                    (activity as MainScreen? ?: return).hideProgress()
                    (activity as MainScreen).iosAlert(
                        this@NotificationListFragments.getString(R.string.pleasetryagain),
                        activity as MainScreen
                    )
                }
            })
        }
    }

    /**
     * Uses the same empty-state rule as the first-page handler; the list must already exist, so
     * this can only run after onCreateView.
     */
    fun showtext(){
        if (list!!.size==0){
            notodayshifttexto!!.visibility=View.VISIBLE
        }else{
            notodayshifttexto!!.visibility=View.GONE
        }
    }

    fun paginationCallNotifications(pageNumber: Int) {
        // The flag is set before the request is queued, so scroll events that arrive while it is
        // running are ignored.
        callToweb = true
        footerView!!.visibility = View.VISIBLE
        FireUtils.USER = Paper.book().read("userToken", "")
        val api: ApiInterface? = RetrofitClientInstance.API
        val call: Call<NotificationListData>? =
            api?.getNotificationData("Bearer " + FireUtils.USER, pageNumber.toString())
        if (call != null) {
            call.enqueue(object : Callback<NotificationListData?> {
                override fun onResponse(
                    call: Call<NotificationListData?>,
                    response: Response<NotificationListData?>?
                ) {
                    // The flag and footer are reset before the body is checked, so any outcome
                    // lets the next scroll try again.
                    callToweb = false
                    footerView!!.visibility = View.GONE
                    if (response != null) {
                        if (response.body()?.success == true) {
                            if (list != null)
                                // New rows go at the end, after the earlier pages; last_page still
                                // comes from the first-page response.
                                list!!.addAll(response.body()!!.data!!.all_notifications)
                            adapter?.notifyDataSetChanged()
                        } else {
                            // This uses the parameter, not the field, so a failed page 3 sets the
                            // field back to 2.
                            this@NotificationListFragments.pageNumber = pageNumber - 1
                        }
                    }
                }

                override fun onFailure(call: Call<NotificationListData?>, t: Throwable) {
                    callToweb = false
                    footerView!!.visibility = View.GONE
                    // A network failure rolls back the page counter in the same way as an
                    // unsuccessful body.
                    this@NotificationListFragments.pageNumber = pageNumber - 1
                }
            })
        }
    }
}
