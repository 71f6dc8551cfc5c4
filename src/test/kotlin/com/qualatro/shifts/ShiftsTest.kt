/*
 * Drives the shifts list on MainScreen under Robolectric against the test server from AppTestBase,
 * covering tab loading and reloads, row buttons by hours state, the hours dialog's checks and
 * submission, marking a shift short, server failures, and teardown during a pending request. Most
 * tests first call openShifts, often then showCurrentOrPast, act on rows through row or openHours,
 * and then check both the views and the server's records through shift. Changes to the server
 * state are made under synchronized(server), which keeps the server from answering mid-change. The
 * teardown test uses the same lock to hold an answer back.
 */
package com.qualatro.shifts

import android.app.AlertDialog
import android.app.Dialog
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.qualatro.AppTestBase
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.activities.OpportunityList
import com.qualatro.adapters.AddHourDialog
import com.qualatro.adapters.ShiftsAdapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShiftsTest : AppTestBase() {
    /**
     * Set by openShifts, which every test calls first. The controller drives later lifecycle steps
     * such as pause, resume and destroy.
     */
    private lateinit var controller: ActivityController<MainScreen>
    private lateinit var main: MainScreen

    /**
     * The !! throws if MainScreen has not yet created its shifts fragment.
     */
    private val fragment get() = main.shiftListfragments!!
    private val recycler get() = main.findViewById<RecyclerView>(R.id.shiftlistview)

    /**
     * Throws unless exactly one shift has this id. serverRefusalKeepsTheHoursDialogOpen edits the
     * returned object in place and expects the server to see the change.
     */
    private fun shift(id: String): JsonObject =
        server.state().getAsJsonArray("shifts").map { it.asJsonObject }.single { it.get("id").asString == id }

    /** Signs in and opens MainScreen, whose first tab is the shifts list, on its upcoming tab. */
    private fun openShifts() {
        signIn()
        // The framework's clock starts in 1970 under Robolectric; "today" must be the stand-in's today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // setup() takes the activity through create, start and resume, so the first tab's load
        // starts here.
        controller = Robolectric.buildActivity(MainScreen::class.java).setup()
        main = controller.get()
        // The assertion after settle shows that the upcoming list finished loading before any test
        // acts.
        settle()
        assertTrue(fragment.list!!.isNotEmpty())
        // Clears activities started while opening, so later checks of nextStartedActivity see only
        // what the test itself caused.
        shadowOf(main).clearNextStartedActivities()
    }

    private fun showCurrentOrPast() {
        main.findViewById<View>(R.id.currentorpast).performClick()
        // Shift 801 appears only in the current/past list, so its presence marks that tab's load
        // as done.
        waitUntil("current/past shifts") { fragment.list!!.any { it.id == "801" } }
    }

    /** The row of this shift, scrolled into view. */
    private fun row(id: String): View {
        // An id not in the list gives -1, and then the wait below can never succeed.
        val index = fragment.list!!.indexOfFirst { it.id == id }
        recycler.scrollToPosition(index)
        var holder: RecyclerView.ViewHolder? = null
        waitUntil("row $id") {
            holder = recycler.findViewHolderForAdapterPosition(index)
            // Waits until the holder exists and layout has finished, so the row shows its bound
            // data.
            holder != null && !recycler.isLayoutRequested
        }
        return holder!!.itemView
    }

    /**
     * Looks the row up again on every call, so the text reflects the latest bind.
     */
    private fun rowText(id: String, view: Int) = row(id).findViewById<TextView>(view).text.toString()

    private fun openHours(id: String): AlertDialog {
        row(id).findViewById<View>(R.id.updatehour).performClick()
        // Waits for a dialog holding btn_commit, since another dialog may be the latest one before
        // the hours dialog appears.
        waitUntil("hours dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_commit) != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun Dialog.field(id: Int): EditText = findViewById(id)

    /**
     * Fields are set in argument order. Each setText can fire the dialog's text watchers, as the
     * "a" to "AM" change shows, so checks may run before later fields are filled.
     */
    private fun Dialog.fill(vararg values: Pair<Int, String>) = values.forEach { (id, text) -> field(id).setText(text) }

    @Test
    fun tabsLoadTheirListsAndResumeReloads() {
        openShifts()
        val upcomming = main.findViewById<TextView>(R.id.upcomming)
        val currentorpast = main.findViewById<TextView>(R.id.currentorpast)
        assertTrue(upcomming.isSelected)
        assertFalse(currentorpast.isSelected)
        // Upcoming shows 805 to 807 in this order.
        assertEquals(listOf("805", "806", "807"), fragment.list!!.map { it.id })
        // Upcoming rows show their details but neither action button.
        assertTrue(rowText("805", R.id.postion).endsWith("(#805)"))
        assertEquals("40.00$/hrs", rowText("805", R.id.price))
        // The hours button is hidden on upcoming rows, and so is the short-shift button, as the
        // comment above says.
        assertEquals(View.GONE, row("805").findViewById<View>(R.id.updatehour).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.help_button).visibility)

        showCurrentOrPast()
        assertTrue(currentorpast.isSelected)
        assertFalse(upcomming.isSelected)
        assertEquals(listOf("801", "802", "803", "804"), fragment.list!!.map { it.id })
        // The four current/past shifts cover each hours label: Add Hours with a short-shift button
        // (801), Update Hours without one (802), a disabled Pending (803) and Confirmed (804).
        assertEquals("Add Hours", rowText("801", R.id.updatehour))
        assertEquals("MARK AS SHORT SHIFT", rowText("801", R.id.short_shift))
        assertEquals("Update Hours", rowText("802", R.id.updatehour))
        assertEquals(View.GONE, row("802").findViewById<View>(R.id.short_shift).visibility)
        assertEquals("Pending", rowText("803", R.id.updatehour))
        assertFalse(row("803").findViewById<View>(R.id.updatehour).isEnabled)
        assertEquals("Confirmed", rowText("804", R.id.updatehour))
        assertEquals(View.GONE, main.findViewById<View>(R.id.notodayshifttexto).visibility)

        // Coming back to the screen reloads the selected tab: here it has become empty.
        synchronized(server) {
            // Blanking assigned_user_id on every shift, under the lock, is expected to leave the
            // reloaded list empty.
            server.state().getAsJsonArray("shifts").forEach { it.asJsonObject.addProperty("assigned_user_id", "") }
        }
        // A pause and resume alone must trigger the reload, and the current/past tab must stay
        // selected.
        controller.pause().resume()
        waitUntil("empty text") { main.findViewById<View>(R.id.notodayshifttexto).visibility == View.VISIBLE }
        assertTrue(fragment.list!!.isEmpty())
        assertTrue(currentorpast.isSelected)
    }

    @Test
    fun enteredHoursReachTheServerAndTheRowTurnsPending() {
        openShifts()
        showCurrentOrPast()
        val dialog = openHours("801")
        dialog.fill(R.id.aetBreakHour to "00:30", R.id.aet_hour_in to "8", R.id.aet_min_in to "00",
            R.id.aet_meridan_in to "a", R.id.aet_hour_out to "4", R.id.aet_min_out to "30", R.id.aet_meridan_out to "p")
        // A lone "a" typed into the meridian field is turned into "AM".
        assertEquals("AM", dialog.field(R.id.aet_meridan_in).text.toString())
        // From 8:00 AM to 4:30 PM is 8:30, and less the 00:30 break that gives 08:00.
        assertEquals("08:00", dialog.findViewById<TextView>(R.id.atvWorkingHours).text.toString())
        dialog.findViewById<View>(R.id.btn_commit).performClick()
        waitUntil("Pending") { !dialog.isShowing && rowText("801", R.id.updatehour) == "Pending" }

        val saved = shift("801")
        assertEquals("1", saved.get("input").asString)
        // The server stores times as "h mm AM", with the hour unpadded. The 00:30 break arrives as
        // "0.30".
        assertEquals("8 00 AM", saved.get("start_real").asString)
        assertEquals("4 30 PM", saved.get("end_real").asString)
        assertEquals("0.30", saved.get("break_time").asString)
        assertEquals("08:00", saved.get("hours").asString)
        assertFalse(row("801").findViewById<View>(R.id.updatehour).isEnabled)
    }

    @Test
    fun updateHoursShowsTheSavedTimesAndBreak() {
        openShifts()
        showCurrentOrPast()
        assertEquals("Update Hours", rowText("802", R.id.updatehour))
        val dialog = openHours("802")
        // Prefilled from 802's saved times, 8:05 AM to 4:10 PM. That is 8:05, less 00:30, giving
        // 07:35.
        assertEquals(listOf("8", "05", "AM", "4", "10", "PM", "00:30"),
            listOf(R.id.aet_hour_in, R.id.aet_min_in, R.id.aet_meridan_in, R.id.aet_hour_out, R.id.aet_min_out,
                R.id.aet_meridan_out, R.id.aetBreakHour).map { dialog.field(it).text.toString() })
        assertEquals("07:35", dialog.findViewById<TextView>(R.id.atvWorkingHours).text.toString())
        // No accuracy alert came up over the hours dialog.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)

        // Sending the prefilled hours unchanged keeps them as they were.
        dialog.findViewById<View>(R.id.btn_commit).performClick()
        waitUntil("Pending") { !dialog.isShowing && rowText("802", R.id.updatehour) == "Pending" }
        val saved = shift("802")
        assertEquals(listOf("8 05 AM", "4 10 PM", "0.30", "07:35", "1"),
            listOf("start_real", "end_real", "break_time", "hours", "input").map { saved.get(it).asString })
    }

    @Test
    fun fieldChecksShowTheirMessageAndSendNothing() {
        openShifts()
        showCurrentOrPast()
        val dialog = openHours("801")
        val commit = dialog.findViewById<View>(R.id.btn_commit)
        commit.performClick()
        waitUntil("message") { dialogTextOrNull(R.id.textViewAppName) != null }
        // An empty commit stops at the first check, the missing hour, and shows it in a message
        // dialog closed by buttonOk.
        assertEquals("Please enter hour.", dialogText(R.id.textViewAppName))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonOk).performClick()

        dialog.fill(R.id.aet_hour_in to "8", R.id.aet_min_in to "75")
        commit.performClick()
        waitUntil("minutes message") { dialogTextOrNull(R.id.textViewAppName)?.contains("59") == true }
        // Minutes of 75 fall outside 0 to 59, so the commit is refused.
        assertEquals("Please enter correct randing between 0 to 59 mins.", dialogText(R.id.textViewAppName))
        assertTrue(dialog.isShowing)
        // The server record is untouched: input stays "0" and start_real stays empty.
        assertEquals("0", shift("801").get("input").asString)
        assertEquals("", shift("801").get("start_real").asString)

        // The hour fields take 1 to 12 only.
        dialog.field(R.id.aet_hour_out).setText("13")
        // A value of 13 does not stay in the field, which ends up empty.
        assertEquals("", dialog.field(R.id.aet_hour_out).text.toString())

        // The comment box asks for a comment before it closes.
        dialog.findViewById<View>(R.id.btn_cammend).performClick()
        val box = ShadowDialog.getLatestDialog() as AlertDialog
        // reset_pwd is the comment box's submit button. With an empty comment it only shows a
        // toast and the box stays open.
        box.findViewById<View>(R.id.reset_pwd).performClick()
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast())
        assertTrue(box.isShowing)
        box.findViewById<EditText>(R.id.edit_text_feedback).setText("Left early")
        box.findViewById<View>(R.id.reset_pwd).performClick()
        assertFalse(box.isShowing)
        // Closing the comment box leaves the hours dialog open.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun markingTodaysShiftShortOpensOpportunities() {
        openShifts()
        showCurrentOrPast()
        row("801").findViewById<View>(R.id.short_shift).performClick()
        assertEquals("Are you sure you want to mark as short this shift?", dialogText(R.id.ios_text_logout))
        // ios_logout confirms the short-shift question.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ios_logout).performClick()
        waitUntil("OpportunityList") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(OpportunityList::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The server records the mark, and the row then shows MARKED with its button disabled.
        assertEquals("1", shift("801").get("marked_short").asString)
        assertEquals("MARKED", rowText("801", R.id.short_shift))
        assertFalse(row("801").findViewById<View>(R.id.short_shift).isEnabled)
    }

    @Test
    fun serverRefusalKeepsTheHoursDialogOpen() {
        openShifts()
        showCurrentOrPast()
        val dialog = openHours("801")
        // Meanwhile the hours were sent from elsewhere.
        synchronized(server) { shift("801").addProperty("input", "1") }
        dialog.fill(R.id.aetBreakHour to "00:30", R.id.aet_hour_in to "8", R.id.aet_min_in to "00",
            R.id.aet_meridan_in to "AM", R.id.aet_hour_out to "4", R.id.aet_min_out to "30", R.id.aet_meridan_out to "PM")
        dialog.findViewById<View>(R.id.btn_commit).performClick()
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals("Hours for this shift were already sent.", dialogText(R.id.ios_text))
        assertTrue(dialog.isShowing)
        assertEquals("Add Hours", rowText("801", R.id.updatehour))
        // No activity was started, since openShifts cleared the earlier ones.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Runs the step and returns the text of the alert it brings up. */
    private fun alertAfter(step: () -> Unit): String {
        // Remembering the latest dialog keeps an earlier alert that has the same ios_text view
        // from satisfying the wait.
        val before = ShadowDialog.getLatestDialog()
        step()
        waitUntil("alert") { ShadowDialog.getLatestDialog() !== before && dialogTextOrNull(R.id.ios_text) != null }
        return dialogText(R.id.ios_text)
    }

    @Test
    fun serverErrorsShowTheRetryAlertAndHideTheProgress() {
        openShifts()
        val retry = main.getString(R.string.pleasetryagain)
        // Each fail call makes the named endpoint answer 500 before the step that requests it.
        server.fail("device/waitingforhoursshifts", 500)
        assertEquals(retry, alertAfter { main.findViewById<View>(R.id.currentorpast).performClick() })
        server.fail("device/inprogressshifts", 500)
        assertEquals(retry, alertAfter { main.findViewById<View>(R.id.upcomming).performClick() })
        server.fail("device/ifshorttoday", 500)
        assertEquals(retry, alertAfter { fragment.ifshorttoday() })
        // After all three failures, no dialog holding the loader view may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.loader) != null })
    }

    @Test
    fun leavingBeforeTheShiftsAnswerDoesNotCrash() {
        openShifts()
        showCurrentOrPast()
        // The fragment reference is kept because MainScreen is destroyed below.
        val shifts = fragment
        // The stand-in answers only once the screen is gone.
        synchronized(server) {
            main.findViewById<View>(R.id.upcomming).performClick()
            // The click's request is made while the lock is held, so the answer can only come
            // after destroy.
            controller.pause().stop().destroy()
        }
        settle()
        // The late answer must arrive without an exception, and it finds the fragment detached.
        assertNull(shifts.activity)
    }

    @Test
    fun anHMmBreakCountsAndAnOutTimeBeforeTheInTimeIsRefused() {
        openShifts()
        showCurrentOrPast()
        val dialog = openHours("801")
        val total = dialog.findViewById<TextView>(R.id.atvWorkingHours)
        dialog.fill(R.id.aetBreakHour to "1:07", R.id.aet_hour_in to "9", R.id.aet_min_in to "00",
            R.id.aet_meridan_in to "AM", R.id.aet_hour_out to "8", R.id.aet_min_out to "00", R.id.aet_meridan_out to "AM")
        waitUntil("message") { dialogTextOrNull(R.id.textViewAppName) != null }
        // 8:00 AM out against 9:00 AM in is refused, and the total stays empty.
        assertEquals("Please Select Your Hour Accurately", dialogText(R.id.textViewAppName))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonOk).performClick()
        assertEquals("", total.text.toString())

        // A break of one hour thirty typed as "1:30" is taken off the total.
        dialog.fill(R.id.aetBreakHour to "1:30", R.id.aet_meridan_out to "PM")
        // 9:00 AM to 8:00 PM is 11:00. Less the 1:30 break, that gives 09:30.
        assertEquals("09:30", total.text.toString())
        dialog.findViewById<View>(R.id.btn_commit).performClick()
        waitUntil("Pending") { !dialog.isShowing && rowText("801", R.id.updatehour) == "Pending" }
        // The "1:30" break is sent as "1.30".
        assertEquals(listOf("1.30", "09:30"), listOf("break_time", "hours").map { shift("801").get(it).asString })
    }

    @Test
    fun pickerHoursDialogShowsItsShiftAndSendsAnHMmBreak() {
        openShifts()
        showCurrentOrPast()
        // A shift whose saved hours are in this dialog's own form: "hh:mm AM" and decimal hours.
        val data = fragment.list!!.single { it.id == "801" }.apply {
            // Only the in-memory row item is changed, not the server record. The break is in
            // decimal hours and hospital_rate is 4.
            start_real = "08:05 AM"; end_real = "04:10 PM"; break_time = "0.5"; hospital_rate = "4"; hospital_reason = ""
        }
        // Builds the picker-style hours dialog directly, on the list's adapter.
        AddHourDialog(recycler.adapter as ShiftsAdapter, main, data).show()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val total = dialog.findViewById<TextView>(R.id.atvWorkingHours)
        assertTrue(dialog.findViewById<View>(R.id.aetHourIn).isShown)
        // In this dialog the picker fields show and the typed hour fields are hidden.
        assertFalse(dialog.findViewById<View>(R.id.aet_hour_in).isShown)
        // The 0.5 decimal break is shown as 00:30, and the saved times are shown with zero-padded
        // hours.
        assertEquals(listOf("08", "05", "AM", "04", "10", "PM", "00:30"),
            listOf(R.id.aetHourIn, R.id.aetMinutesIn, R.id.aetMeridianIn, R.id.aetHourOut, R.id.aetMinutesOut,
                R.id.aetMeridianOut, R.id.aetBreakHour).map { dialog.field(it).text.toString() })
        assertEquals("07:35", total.text.toString())
        // The clinic rating comes from hospital_rate.
        assertEquals(4f, dialog.findViewById<RatingBar>(R.id.rbClinic).rating)

        // Minutes out picked from their list.
        dialog.findViewById<View>(R.id.vMinutesOut).performClick()
        val list = dialog.findViewById<RecyclerView>(R.id.rvMinutesOut)
        waitUntil("minutes list") { list.childCount > 0 && !list.isLayoutRequested }
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text == "00" }.performClick()
        assertEquals("00", dialog.field(R.id.aetMinutesOut).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.clMinutesOut).visibility)
        // Picking minutes "00" closes the picker list. The total becomes 8:05 AM to 4:00 PM, which
        // is 7:55, less 00:30, giving 07:25.
        assertEquals("07:25", total.text.toString())

        // A break of one hour thirty typed as "1:30" is counted and sent.
        dialog.field(R.id.aetBreakHour).setText("1:30")
        // 7:55 less the 1:30 break gives 06:25.
        assertEquals("06:25", total.text.toString())
        // abtUpdate is this dialog's submit button. submitted_rate carries the rating of 4.
        dialog.findViewById<View>(R.id.abtUpdate).performClick()
        waitUntil("Pending") { !dialog.isShowing && rowText("801", R.id.updatehour) == "Pending" }
        assertEquals(listOf("8 05 AM", "4 00 PM", "1.30", "07:55", "4"),
            listOf("start_real", "end_real", "break_time", "hours", "submitted_rate").map { shift("801").get(it).asString })
    }
}
