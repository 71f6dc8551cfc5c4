/*
 * Shows a paged list of invoices fetched with a bearer token read from Paper storage. onCreateView
 * binds a RecyclerView to one shared list through InvoicesAdapter, then refreshData loads page 1
 * through getInvoicesCall, which replaces the list contents and keeps the response in invoiceData.
 * Scrolling until the last row is fully visible calls paginationCallInvoices for the next page,
 * which appends rows while callToweb blocks overlapping requests. pageNumber, list, adapter and
 * callToweb are shared by both requests, and pageNumber is rolled back when a page fails so the
 * next scroll asks for it again.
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
import com.qualatro.adapters.InvoicesAdapter
import com.qualatro.apiServices.ApiInterface
import com.qualatro.model.InvoiceData
import com.qualatro.model.all_invoicesData
import com.qualatro.utills.FireUtils
import com.qualatro.utills.changeHeaderLayoutColor

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Invoices : Fragment() {


    var recyclerView: RecyclerView? = null
    /**
     * The same instance is handed to the adapter, so rows change only by mutating it and calling
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    var list: ArrayList<all_invoicesData>? = null
    var adapter: InvoicesAdapter? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Last page number requested; the scroll listener increments it before asking for that page.
     */
    var pageNumber = 1
    /**
     * True only while a pagination request is in flight, so repeated scroll events cannot start a
     * second one; the first-page load does not set it.
     */
    var callToweb: Boolean? = false
    var footerView: ProgressBar? = null
    /**
     * Response of the latest first-page load; its data.last_page is the upper bound for
     * pagination.
     */
    var invoiceData: InvoiceData? = null
    var notodayshifttexto: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.invoiceslistfragments, container, false)
        recyclerView = view.findViewById(R.id.shiftlistview)
        footerView = view.findViewById(R.id.footerView)

        notodayshifttexto = view.findViewById(R.id.notodayshifttexto)

        list = ArrayList()

        layoutManager = LinearLayoutManager(activity)

        recyclerView!!.layoutManager = layoutManager
        // context!! throws if the fragment is not attached when the view is built.
        adapter = InvoicesAdapter(list!!, context!!)
        recyclerView!!.adapter = adapter


        // Runs on every scroll change, so each guard matters: with last_page 3 and pageNumber 1,
        // reaching the end asks for page 2, then page 3, and once pageNumber is 3 no further
        // request is made.
        recyclerView!!.setOnScrollChangeListener { _, _, _, _, _ ->
            if (isLastItemDisplaying(recyclerView!!) && callToweb == false) {

                if (invoiceData != null) {
                    if (invoiceData!!.data != null) {
                        if (invoiceData!!.data!!.last_page.toInt() > pageNumber) {

                            pageNumber += 1
                            paginationCallInvoices(pageNumber)

                        }
                    }
                }

            }
        }




        refreshData()


        return view


    }

    //    Returns true when the last adapter item is completely visible
    private fun isLastItemDisplaying(recyclerView: RecyclerView): Boolean {
        // An empty adapter returns false, so an empty list never triggers pagination.
        if (recyclerView.adapter!!.itemCount != 0) {
            val lastVisibleItemPosition =
                (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            // The cast relies on the LinearLayoutManager set in onCreateView. With 20 rows, a
            // fully visible row 19 returns true; if row 19 is only partly visible the position is
            // 18 and the result is false.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.adapter!!.itemCount - 1) return true
        }
        return false
    }

    /**
     * The header is looked up here, after the view from onCreateView exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val headerLayout: View = view.findViewById(R.id.headerlayout)
        changeHeaderLayoutColor(headerLayout)
    }


    /**
     * pageNumber is reset even when there is no network, but the list is only reloaded when a
     * connection is available.
     */
    fun refreshData() {

        pageNumber = 1

        if ((activity as MainScreen).isNetworkAvailable()) {
            getInvoicesCall(
                pageNumber
            )
        }

    }


    fun getInvoicesCall(pageNumber: Int) {

        (activity as MainScreen).showProgress()
        // The token is read on each call and defaults to an empty string when none is stored.
        FireUtils.USER = Paper.book().read("userToken", "")

        val api: ApiInterface? =
            RetrofitClientInstance.API
        val call: Call<InvoiceData>? =
            api?.getInvoicesData(
                "Bearer ${FireUtils.USER}", pageNumber.toString()
            )

        call?.enqueue(object : Callback<InvoiceData?> {
            override fun onResponse(
                call: Call<InvoiceData?>,
                response: Response<InvoiceData?>?
            ) {
                (activity as MainScreen? ?: return).hideProgress()

                // A null response is treated like a failed request and shows the generic alert.
                if (response != null) {
                    if (response.body()?.success == true) {

                        // Clearing before adding makes a refresh replace rows instead of appending
                        // to earlier pages.
                        list?.clear()
                        // Any missing body or data field throws inside this block; the catch then
                        // shows the empty-state text over the already cleared list.
                        try {
                            invoiceData = response.body()!!
                            list?.addAll(invoiceData!!.data!!.all_invoices)

                            (activity as MainScreen).helpContent = response.body()!!.helpContent?.content

                            (activity as MainScreen).findViewById<Button>(R.id.help_button).visibility = if((activity as MainScreen).helpContent != null) View.VISIBLE else View.GONE

                            // The empty-state text is visible only when the first page returned no
                            // invoices.
                            if (list!!.size == 0) {
                                notodayshifttexto!!.visibility = View.VISIBLE
                            } else {
                                notodayshifttexto!!.visibility = View.GONE
                            }
                            adapter?.notifyDataSetChanged()

                        } catch (e: Exception) {
                            notodayshifttexto!!.visibility = View.VISIBLE
                            adapter?.notifyDataSetChanged()
                        }
                    } else {

                        // equals on a null error_code gives false, so only code "10" opens the
                        // logout dialog; every other unsuccessful response gets the generic alert.
                        if (response.body()?.error_code.equals("10")) {
                            FireUtils.callLogoutDialog(
                                getString(R.string.pleasetryagain),
                                activity!!
                            )
                        } else {
                            (activity as MainScreen).iosAlert(
                                getString(R.string.pleasetryagain),
                                activity!!
                            )
                        }
                    }
                } else {
                    (activity as MainScreen).iosAlert(
                        getString(R.string.pleasetryagain),
                        activity!!
                    )
                }
            }

            // A transport failure only hides the progress indicator and leaves the current list
            // and pageNumber as they were.
            override fun onFailure(call: Call<InvoiceData?>, t: Throwable) {
                (activity as MainScreen?)?.hideProgress()
            }
        })

    }



    /**
     * pageNumber is the value the caller already incremented; on failure it is stepped back by
     * one.
     */
    fun paginationCallInvoices(pageNumber: Int) {

        callToweb = true

        footerView!!.visibility = View.VISIBLE

        FireUtils.USER = Paper.book().read("userToken", "")
        val api: ApiInterface? =
            RetrofitClientInstance.API
        val call: Call<InvoiceData>? =
            api?.getInvoicesData(
                "Bearer ${FireUtils.USER}",
                pageNumber.toString()
            )

        call?.enqueue(object : Callback<InvoiceData?> {
            override fun onResponse(
                call: Call<InvoiceData?>,
                response: Response<InvoiceData?>?
            ) {
                // Clearing the flag before handling the body lets later scrolling request pages
                // whatever the outcome.
                callToweb = false
                footerView!!.visibility = View.GONE

                if (response != null) {
                    if (response.body()?.success == true) {

                        // Appends rather than replaces, so rows from earlier pages stay in the
                        // list. invoiceData is not updated here, so last_page keeps the value
                        // from the first page's response.
                        list?.addAll(response.body()!!.data!!.all_invoices)
                        adapter?.notifyDataSetChanged()

                    } else {
                        // The page did not come, so the next scroll to the end asks for it again.
                        this@Invoices.pageNumber = pageNumber - 1
                    }
                }
            }

            override fun onFailure(call: Call<InvoiceData?>, t: Throwable) {
                callToweb = false
                footerView!!.visibility = View.GONE
                // For example, if page 3 fails, pageNumber returns to 2 and the next scroll to the
                // end asks for page 3 again.
                this@Invoices.pageNumber = pageNumber - 1
            }
        })


    }


}
