/*
 * Robolectric tests drive the Opportunities tab of MainScreen and the separate today's list,
 * OpportunityList. They cover distances, opening details, pull-to-refresh, deep links through
 * FireUtils.selectedOpportunity, logout, session expiry and server errors. openTab starts the main
 * screen, drops the activity it started on launch, selects the tab and waits for rows. rowViews
 * lays the list out on a 1080 by 20000 px area so that every row is attached at once, and rows
 * reads each row's clinic and distance text. refresh calls the SwipeRefreshLayout listener by
 * reflection, the same callback a pull gesture ends in.
 */
package com.qualatro.opportunities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.qualatro.AppTestBase
import com.qualatro.R
import com.qualatro.activities.Login
import com.qualatro.activities.MainScreen
import com.qualatro.activities.OpportunityDeatils
import com.qualatro.activities.OpportunityList
import com.qualatro.fragments.OpportunityListFragments
import com.qualatro.model.OpportinityJobsData
import com.qualatro.utills.FireUtils

import io.paperdb.Paper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OpportunitiesTabTest : AppTestBase() {
    private fun openTab(): MainScreen {
        val main = openMainScreen()
        shadowOf(main).clearNextStartedActivities() // the location permission request
        main.bottomNavigationView!!.selectedItemId = R.id.opportunities
        // rows forces a fresh layout on each check, so the wait sees rows as soon as the adapter
        // has them.
        waitUntil("opportunities") { rows(main.findViewById(R.id.shiftlistview)).isNotEmpty() }
        return main
    }

    /** The list's rows as laid out on a tall screen. */
    private fun rowViews(list: RecyclerView): List<View> {
        // Exact measure specs of 1080 by 20000 px make every row of these short lists a child.
        // childCount then equals the number of rows, not just the rows that would fit on a phone
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Each row as (clinic, distance) text. */
    private fun rows(list: RecyclerView): List<Pair<String, String>> = rowViews(list).map {
        // The distance view's id is spelled ditance in the layout.
        it.findViewById<TextView>(R.id.clinic_name).text.toString() to it.findViewById<TextView>(R.id.ditance).text.toString()
    }

    /** Taps a row's "View Details" and returns the details screen's intent. */
    private fun openDetails(screen: Activity, row: Int): Intent {
        // short_shift is the row's View Details control. An index past the last row throws.
        rowViews(screen.findViewById(R.id.shiftlistview))[row].findViewById<View>(R.id.short_shift).performClick()
        // nextStartedActivity removes the intent from the queue, so each call sees the next
        // started activity.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(OpportunityDeatils::class.java.name, next.component!!.className)
        return next
    }

    private fun refresh(main: MainScreen) {
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // isRefreshing is set first, as a pull would. The later check that it turns false then
        // shows the load finished.
        swipe.isRefreshing = true
        // mListener is SwipeRefreshLayout's private listener field. Reading it by reflection lets
        // the test call onRefresh without simulating a drag, but it ties the test to that field
        // name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun tabListsOpportunitiesWithDistanceFromStoredLocationAndRefreshes() {
        signIn()
        // The location is stored through Paper as strings before the tab opens. The distances
        // below are computed from it.
        Paper.book().write("latitude", "43.662100")
        Paper.book().write("longitude", "-79.404300")
        val main = openTab()
        val list = main.findViewById<RecyclerView>(R.id.shiftlistview)
        // Distances from the stored location, shown in km by this tab.
        assertEquals(listOf("Bloor West Dental Centre" to "5.98", "Lakeshore Family Dentistry" to "18.62",
                "Riverdale Smiles" to "5.08"), rows(list))
        // The help button is visible on this tab.
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.help_button).visibility)
        // The row at index 1 carries job 503.
        val details = openDetails(main, 1)
        assertEquals("503", (details.getSerializableExtra("opportinity") as OpportinityJobsData).job_id)
        // Opened from the tab, details get fromtabbar set to true.
        assertTrue(details.getBooleanExtra("fromtabbar", false))

        // Opportunity 602 is removed on the server, so a refresh should bring back only two rows.
        server.state().getAsJsonArray("opportunities").removeAll { it.asJsonObject["id"].asString == "602" }
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        refresh(main)
        // Both conditions are needed: the row count alone could match before the spinner stops.
        waitUntil("refreshed list") { rows(list).size == 2 && !swipe.isRefreshing }
        assertEquals(listOf("Bloor West Dental Centre", "Lakeshore Family Dentistry"), rows(list).map { it.first })
    }

    @Test
    fun organisationBrandsHeaderAndShortTodayButtonOpensTodaysList() {
        // This account's organisation brands the header and shows the short-today button.
        signIn("lucas.moreau@example.com", "Secret123")
        val main = openTab()
        val button = main.findViewById<View>(R.id.oppertunitybtn)
        waitUntil("short-today button") { button.visibility == View.VISIBLE }
        // The header background becomes that organisation's colour and the logo shows its
        // drawable.
        assertEquals(Color.parseColor("#0B7A75"), (main.findViewById<View>(R.id.headerlayout).background as ColorDrawable).color)
        assertEquals(R.drawable.mca_logo, shadowOf(main.findViewById<ImageView>(R.id.logo_for_header).drawable).createdFromResId)
        button.performClick()
        // The short-today button opens OpportunityList.
        assertEquals(OpportunityList::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun todaysListShowsTodaysOpportunitiesInMilesAndGoesBack() {
        signIn("lucas.moreau@example.com", "Secret123")
        // setup takes the activity through create, start and resume, which starts the list
        // request.
        val screen = Robolectric.buildActivity(OpportunityList::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.shiftlistview)
        waitUntil("today's opportunities") { rows(list).isNotEmpty() }
        // Of Lucas's three opportunities only job 504 has a shift today; miles from the reply's location.
        assertEquals(listOf("Lakeshore Family Dentistry" to "0.18"), rows(list))
        // The only row opens job 504.
        val details = openDetails(screen, 0)
        assertEquals("504", (details.getSerializableExtra("opportinity") as OpportinityJobsData).job_id)
        // From this list the extra is not put at all, rather than put as false.
        assertFalse(details.hasExtra("fromtabbar"))
        screen.findViewById<View>(R.id.backbtn).performClick()
        // The back button finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deepLinkOpensMatchingOpportunityOrTellsItIsGone() {
        signIn()
        // Setting this before the tab opens makes the tab open the matching opportunity's details
        // by itself once the list loads.
        FireUtils.selectedOpportunity = "503"
        val main = openTab()
        waitUntil("details") { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OpportunityDeatils::class.java.name, next.component!!.className)
        assertEquals("503", (next.getSerializableExtra("opportinity") as OpportinityJobsData).job.id)
        assertTrue(next.getBooleanExtra("fromtabbar", false))
        // The id is cleared once used, so a later load does not open it again.
        assertEquals("", FireUtils.selectedOpportunity)

        // An id that is not in the list brings up the not-available alert instead. No activity
        // starts, and the id is still cleared.
        FireUtils.selectedOpportunity = "999"
        refresh(main)
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(main.getString(R.string.noopportunityavilablealert), dialogText(R.id.ios_text))
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("", FireUtils.selectedOpportunity)
    }

    @Test
    fun logoutAsksThenEndsSessionAndReturnsToLogin() {
        signIn()
        val main = openTab()
        main.findViewById<View>(R.id.logout).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to log out?", dialogText(R.id.ios_text_logout))
        confirm.findViewById<View>(R.id.ios_logout).performClick()
        // Confirming logout finishes MainScreen once the server has answered.
        waitUntil("Login") { main.isFinishing }
        assertBackToLogin(main)
        // The server's sessions object is left empty.
        assertEquals(0, server.state().getAsJsonObject("sessions").size())
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredSessionOnTabOpensLogoutDialogWhoseOkGoesToLogin() {
        // signIn returns the session token. Removing it from the server's sessions makes the tab's
        // next request be refused as expired.
        val token = signIn()
        val main = openMainScreen()
        server.state().getAsJsonObject("sessions").remove(token)
        // The session is removed after MainScreen opened but before the tab loads, so the tab's
        // own request is the one refused.
        main.bottomNavigationView!!.selectedItemId = R.id.opportunities
        waitUntil("logout dialog") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(main.getString(R.string.sessionexpired), dialogText(R.id.ios_text))
        // OK on the session-expired dialog goes to Login and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ios_ok).performClick()
        assertBackToLogin(main)
        assertTrue(main.isFinishing)
    }

    @Test
    fun todaysListServerErrorEmptiesTheListAndAsksToTryAgain() {
        signIn("lucas.moreau@example.com", "Secret123")
        // The controller is kept so the test can pause and resume the same activity later.
        val controller = Robolectric.buildActivity(OpportunityList::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.shiftlistview)
        waitUntil("today's opportunities") { rows(list).isNotEmpty() }
        server.fail("device/listavailableopportunities", 500)
        // Pausing and resuming makes the list request again, this time against the failing
        // endpoint.
        controller.pause().resume()
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(controller.get().getString(R.string.pleasetryagain), dialogText(R.id.ios_text))
        // After the failed reload the list is emptied, not left showing the old rows.
        assertTrue(rows(list).isEmpty())
    }

    @Test
    fun failedRefreshLeavesNoRowOfTheEmptiedListOnScreen() {
        signIn()
        val main = openTab()
        val list = main.findViewById<RecyclerView>(R.id.shiftlistview)
        server.fail("device/listavailableopportunities", 500)
        refresh(main)
        // The spinner stopping shows the failed refresh has come back.
        waitUntil("refresh stopped") { !main.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing }
        // A row still shown for an emptied list would crash when tapped.
        waitUntil("rows gone") { list.childCount == 0 }
    }

    @Test
    fun leavingBeforeALoadFailsDoesNotCrash() {
        // Status 0 makes the request fail without an answer, like the dropped connection in the
        // invoice tests.
        server.fail("device/listavailableopportunities", 0)
        // The fragment left before the failure arrives ends with no activity, and nothing throws.
        assertNull(leaveTabBeforeItAnswers<OpportunityListFragments>(R.id.opportunities).activity)
    }
}
