/*
 * Tests MainScreen against the test server: the first tab shows the server's shifts and help text,
 * each bottom item loads its own tab with rows and help, and switching tabs keeps each fragment
 * bound to the screen while replies are in flight. The helpers read the container's current
 * fragment and its list.
 */
package com.qualatro.activities

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.qualatro.AppTestBase
import com.qualatro.R
import com.qualatro.fragments.Invoices
import com.qualatro.fragments.NotificationListFragments
import com.qualatro.fragments.OpportunityListFragments
import com.qualatro.fragments.ShiftListFragments

import io.paperdb.Paper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTestBase() {
    /**
     * The help text the server holds for a tab, read from its state so the test does not copy it.
     */
    private fun help(tab: String) = server.state().getAsJsonObject("helpContent")[tab].asString

    private fun MainScreen.tab(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Every tab's list uses the id shiftlistview, so one helper serves all four.
     */
    private fun Fragment.rows(): RecyclerView = requireView().findViewById(R.id.shiftlistview)

    @Test
    fun signedInUserSeesUpcomingShiftsAndTheirHelp() {
        signIn()
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        val shifts = screen.tab() as ShiftListFragments
        assertSame(shifts, screen.shiftListfragments)
        // Waits for three items and at least one laid-out row, since the item count alone does not
        // mean the views exist.
        waitUntil("shift rows") { shifts.rows().adapter!!.itemCount == 3 && shifts.rows().childCount > 0 }
        // Lets a repeated first-load request finish before the list is checked.
        settle()
        assertEquals(listOf("805", "806", "807"), shifts.list!!.map { it.id })
        // The first row's text ends with its id in parentheses, e.g. "(#805)".
        assertTrue(shifts.rows().getChildAt(0).findViewById<TextView>(R.id.postion).text.endsWith("(#805)"))

        val helpButton = screen.findViewById<Button>(R.id.help_button)
        assertEquals(View.VISIBLE, helpButton.visibility)
        helpButton.performClick()
        waitUntil("help dialog") { dialogTextOrNull(R.id.ios_text) == help("shifts") }
    }

    @Test
    fun eachBottomItemShowsItsTabLoadedFromTheServer() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and a last known GPS fix are set so the opportunities tab can store them
        // as latitude and longitude in Paper.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.65; longitude = -79.38; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        signIn()
        val screen = openMainScreen()
        // Shifts comes last, so it is shown again from its cached fragment rather than made anew.
        for ((item, type, tab) in listOf(
            Triple(R.id.opportunities, OpportunityListFragments::class.java, "opportunities"),
            Triple(R.id.invoices, Invoices::class.java, "invoices"),
            Triple(R.id.notifications, NotificationListFragments::class.java, "notifications"),
            Triple(R.id.shifts, ShiftListFragments::class.java, "shifts"),
        )) {
            screen.findViewById<View>(item).performClick()
            // helpContent matching this tab's text shows that this tab's own load finished, not
            // the previous tab's.
            waitUntil(tab) { type.isInstance(screen.tab()) && screen.tab()!!.rows().childCount > 0 && screen.helpContent == help(tab) }
            settle()
            // The stored values are the fix's doubles as text, e.g. 43.65 becomes "43.65".
            if (tab == "opportunities") assertEquals("43.65" to "-79.38", Paper.book().read<String>("latitude") to Paper.book().read<String>("longitude"))
            if (tab == "notifications") assertSame(screen.tab(), screen.notificationListFragments)
        }
    }

    @Test
    fun switchingTabsWhileRepliesAreOnTheirWayKeepsEachTabWorking() {
        signIn()
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        // Switching at once means the shifts reply may land after that tab is detached.
        screen.bottomNavigationView!!.selectedItemId = R.id.invoices
        settle()
        assertTrue(screen.tab() is Invoices)
        // A tab that is left stays bound to MainScreen, which its late replies reach.
        assertSame(screen, screen.shiftListfragments!!.activity)
        screen.bottomNavigationView!!.selectedItemId = R.id.shifts
        // The cached fragment is attached again and reloads, so its rows come back.
        waitUntil("shifts again") { screen.tab() === screen.shiftListfragments && screen.shiftListfragments!!.rows().childCount > 0 }
    }
}
