/*
 * Robolectric tests drive the Notifications tab against the test server. They cover paging,
 * swipe-to-delete, taps that switch tab or open an opportunity, and failed loads.
 * openNotifications signs in and opens MainScreen only on its first call, so a test can come back
 * to the tab on the same screen. row scrolls to a position and waits for its holder. swipeLeft
 * sends a real touch gesture so the row's swipe layout reacts as it would to a finger. serverIds
 * reads the server's stored notifications to show that a deletion reached the server.
 */
package com.qualatro.notifications

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.qualatro.AppTestBase
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.activities.OpportunityDeatils
import com.qualatro.adapters.NotificationAdapter
import com.qualatro.fragments.NotificationListFragments
import com.qualatro.fragments.ShiftListFragments
import com.qualatro.model.OpportinityJobsData

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NotificationsTest : AppTestBase() {
    private lateinit var screen: MainScreen

    /** Selects the Notifications tab of a signed-in MainScreen and waits for page 1. */
    private fun openNotifications(): NotificationListFragments {
        // screen is lateinit, so this check decides whether this is the first visit in the test or
        // a return to the tab.
        if (!::screen.isInitialized) {
            signIn()
            screen = openMainScreen()
        }
        // Each call selects the tab again. The fragment it returns can be a new one, so callers
        // should not keep an older reference.
        val fragment = showTab<NotificationListFragments>(screen, R.id.notifications)
        waitUntil("page 1") { fragment.list!!.isNotEmpty() }
        return fragment
    }

    /**
     * The position must be within the loaded list, or the wait never sees a holder.
     */
    private fun row(fragment: NotificationListFragments, index: Int): NotificationAdapter.ViewHolder {
        fragment.recyclerView!!.scrollToPosition(index)
        waitUntil("row $index") { fragment.recyclerView!!.findViewHolderForAdapterPosition(index) != null }
        return fragment.recyclerView!!.findViewHolderForAdapterPosition(index) as NotificationAdapter.ViewHolder
    }

    /**
     * The ids of every notification stored on the server, whichever user they belong to.
     */
    private fun serverIds(): List<String> =
        server.state().getAsJsonArray("notifications").map { it.asJsonObject["id"].asString }

    /** A finger dragging from right to left across the row. */
    private fun swipeLeft(view: View) {
        // Every event shares the down time t, as events of one gesture do. Each event's own time
        // is read fresh.
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        val w = view.width.toFloat()
        fun send(action: Int, x: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
        }
        // The gesture starts 10 px inside the right edge and moves left in ten steps of a tenth of
        // the width. On a 1000 px row it moves to 890, 790 and so on down to -10, then lifts at x
        // = 10.
        send(MotionEvent.ACTION_DOWN, w - 10)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, w - 10 - i * w / 10)
        send(MotionEvent.ACTION_UP, 10f)
        // Half a second lets the swipe layout finish settling before its offsets are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun listShowsPageOneThenAppendsPageTwoWhenScrolledToTheEnd() {
        val fragment = openNotifications()
        val rv = fragment.recyclerView!!
        // Page one holds ten notifications.
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals(View.GONE, fragment.notodayshifttexto!!.visibility)
        val first = row(fragment, 0)
        assertEquals("Please enter your hours for yesterday's shift at Bloor West Dental Centre (#802).", first.notificationName.text.toString())
        // The regex fixes the format (two-digit day, month as a word, four-digit year) and the
        // 07:00 AM time, without depending on which day the test runs.
        assertTrue(first.notificationDate.text.toString().matches(Regex("\\d{2}-\\w+-\\d{4} 07:00 AM")))
        // A pivot without its own text shows the notification type's text.
        val noText = fragment.list!!.indexOfFirst { it.pivot.id == "1005" }
        // The row is found by pivot id, so the check does not depend on the list order.
        assertEquals("A new opportunity is available.", row(fragment, noText).notificationName.text.toString())

        rv.scrollToPosition(9)
        // A count of 13 means page two added three notifications.
        waitUntil("page 2") { rv.adapter!!.itemCount == 13 }
        // All ids are four digits, so sorting them as strings gives the same order as sorting them
        // as numbers.
        assertEquals((1001..1013).map { it.toString() }, fragment.list!!.map { it.pivot.id }.sorted())
        waitUntil("footer hidden") { fragment.footerView!!.visibility == View.GONE }
    }

    @Test
    fun swipeRevealsDeleteWhichRemovesTheNotificationOnServerAndScreen() {
        // Leaves user 101 two notifications: the newer 1002 above 1001.
        server.state().getAsJsonArray("notifications").removeAll {
            // Only user 101's other notifications are removed, and other users' entries stay on
            // the server.
            it.asJsonObject["user_id"].asString == "101" && it.asJsonObject["id"].asString !in setOf("1001", "1002")
        }
        val fragment = openNotifications()
        // The newer notification comes first.
        assertEquals(listOf("1002", "1001"), fragment.list!!.map { it.pivot.id })

        val second = row(fragment, 1)
        swipeLeft(second.swipeRevealLayout)
        // A full swipe shifts the main layout left by exactly the delete button's width,
        // uncovering it. The text also takes the swipeon colour.
        assertEquals(-second.deleteItem.width.toFloat(), second.mainlayout.translationX)
        assertEquals(ContextCompat.getColor(screen, R.color.swipeon), second.notificationName.currentTextColor)

        second.deleteItem.performClick()
        // Tapping delete closes the row again before the confirmation shows. The wait lets that
        // close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0f, second.mainlayout.translationX)
        assertEquals(ContextCompat.getColor(screen, R.color.swipeoff), second.notificationName.currentTextColor)
        assertEquals("Are you sure you want to delete this notification?", dialogText(R.id.ios_text_logout))
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.ios_logout).performClick()
        // The row leaves the adapter only after YES is pressed and the server has answered.
        waitUntil("row removed") { fragment.recyclerView!!.adapter!!.itemCount == 1 }
        // The "deleted" alert comes up after a delay, so the clock is moved on before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("Notification deleted", dialogText(R.id.ios_text))
        assertFalse("1001" in serverIds())
        assertEquals("1002", fragment.list!!.single().pivot.id)
        // With one row left, the empty text stays hidden.
        assertEquals(View.GONE, fragment.notodayshifttexto!!.visibility)

        // The last one goes too: the empty text shows.
        val first = row(fragment, 0)
        swipeLeft(first.swipeRevealLayout)
        first.deleteItem.performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.ios_logout).performClick()
        // Deleting the only remaining row empties the adapter, and the empty text shows.
        waitUntil("list empty") { fragment.recyclerView!!.adapter!!.itemCount == 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse("1002" in serverIds())
        assertEquals(View.VISIBLE, fragment.notodayshifttexto!!.visibility)
    }

    @Test
    fun tapOpensShiftsTabOrTheOpportunitysDetails() {
        var fragment = openNotifications()
        // 1002 has id "5" (enter hours): the shifts tab.
        row(fragment, fragment.list!!.indexOfFirst { it.pivot.id == "1002" }).mainlayout.performClick()
        // The shifts tab has loaded once its fragment occupies the container.
        waitUntil("shifts tab") { screen.supportFragmentManager.findFragmentById(R.id.container) is ShiftListFragments }
        assertEquals(R.id.shifts, screen.bottomNavigationView!!.selectedItemId)

        // 1003 has id "4" for job 503: the opportunities tab opens that job's details.
        fragment = openNotifications()
        row(fragment, fragment.list!!.indexOfFirst { it.pivot.id == "1003" }).mainlayout.performClick()
        assertEquals(R.id.opportunities, screen.bottomNavigationView!!.selectedItemId)
        // The tab switches first, and the details activity starts later. peek waits for it without
        // taking it from the queue.
        waitUntil("details") { shadowOf(screen).peekNextStartedActivity() != null }
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(OpportunityDeatils::class.java.name, intent.component!!.className)
        // The started details screen carries the opportunity for job 503 as its serializable
        // extra.
        assertEquals("503", (intent.getSerializableExtra("opportinity") as OpportinityJobsData).job_id)
        // Once the details have opened, FireUtils.selectedOpportunity is expected to be empty.
        assertEquals("", com.qualatro.utills.FireUtils.selectedOpportunity)
    }

    @Test
    fun serverErrorKeepsTheListOrShowsTheAlert() {
        val fragment = openNotifications()
        val rv = fragment.recyclerView!!
        // No later fail call is made, so this failure is still in force when the tab is shown
        // again below.
        server.fail("device/notifications", 500)
        // Page 2 fails: the list stays as it was.
        rv.scrollToPosition(9)
        // settle gives the failed page-two request time to come back before counting rows.
        settle()
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals(View.GONE, fragment.footerView!!.visibility)

        // Page 1 fails when the tab is shown again: the retry alert comes up.
        showTab<ShiftListFragments>(screen, R.id.shifts)
        showTab<NotificationListFragments>(screen, R.id.notifications)
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(screen.getString(R.string.pleasetryagain), dialogText(R.id.ios_text))
    }

    @Test
    fun leavingBeforeTheListAnswersDoesNotCrash() {
        // Same check as for the other tabs: the fragment left before its reply ends with no
        // activity, and nothing throws.
        assertNull(leaveTabBeforeItAnswers<NotificationListFragments>(R.id.notifications).activity)
    }
}
