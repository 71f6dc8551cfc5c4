/*
 * Robolectric tests drive the OpportunityDeatils screen with an opportunity fetched through the
 * app's own Retrofit API and passed in as an Intent extra. opportunity signs in, picks the job by
 * id and round-trips it through Java serialization, so the screen gets a copy rather than the
 * fetched object. details builds the Intent, adds fromtabbar only when asked, and runs the
 * activity to resumed. Tests read fields and shift rows, tick checkboxes and confirm through the
 * dialog's YES button. They then check what the server recorded in its interests, notInterested
 * and opportunities arrays.
 */
package com.qualatro.opportunities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.google.gson.JsonObject
import com.qualatro.AppTestBase
import com.qualatro.R
import com.qualatro.activities.OpportunityDeatils
import com.qualatro.model.OpportinityJobsData

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OpportunityDetailsTest : AppTestBase() {
    /** Emma's opportunity for this job as the list hands it over (through serialization, as an Intent extra travels). */
    private fun opportunity(jobId: String): OpportinityJobsData {
        // Each call signs in again and uses the token it gets back.
        val token = signIn()
        // execute runs the call synchronously on the test thread. single throws unless exactly one
        // job has this id.
        val item = RetrofitClientInstance.API!!.listavailableopportunities("Bearer $token", hashMapOf("today" to ""))
                .execute().body()!!.data.jobs.single { it.job_id == jobId }
        // Writing the object out and reading it back fails the test if the opportunity or anything
        // it holds is not serializable.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(item) }.toByteArray()
        return ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as OpportinityJobsData
    }

    private fun details(jobId: String, fromTabbar: Boolean = true): OpportunityDeatils {
        val intent = Intent(RuntimeEnvironment.getApplication(), OpportunityDeatils::class.java)
                .putExtra("opportinity", opportunity(jobId))
        // The extra is added only when true, so without it the screen sees no fromtabbar at all.
        if (fromTabbar) intent.putExtra("fromtabbar", true)
        // setup takes the activity to resumed, so its views are filled before any check.
        return Robolectric.buildActivity(OpportunityDeatils::class.java, intent).setup().get()
    }

    private fun text(screen: OpportunityDeatils, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * shiftlayout holds one child per shift, in the order the screen added them.
     */
    private fun shiftRows(screen: OpportunityDeatils): List<View> =
            screen.findViewById<LinearLayout>(R.id.shiftlayout).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** Clicks a button, then YES on the confirmation it opens. */
    private fun confirm(screen: OpportunityDeatils, button: Int) {
        screen.findViewById<View>(button).performClick()
        // ios_logout is the confirmation's YES button. Idling runs whatever that click posts
        // before the caller checks.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ios_logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each interest request the server has received, as stored JSON objects.
     */
    private fun interests() = server.state().getAsJsonArray("interests").map { it.asJsonObject }

    @Test
    fun shiftJobShowsItsFieldsAndShiftsWithCheckboxes() {
        val screen = details("501")
        assertEquals("Dental Hygienist", text(screen, R.id.postionValue))
        assertEquals("Temp", text(screen, R.id.jobtypeValue))
        // The date field shows today's date in ISO form, as the test data sets it.
        assertEquals(LocalDate.now().toString(), text(screen, R.id.dateValue))
        assertEquals("2232 Bloor St W, Toronto, ON M6S 1N6", text(screen, R.id.addressValue))
        assertEquals("Dr. Priya Nair", text(screen, R.id.NameValue))
        assertEquals("office@bloorwestdental.example.com", text(screen, R.id.emailValue))
        assertEquals("416-555-0110", text(screen, R.id.phoneValue))
        assertEquals("https://bloorwestdental.example.com", text(screen, R.id.websiteValue))
        assertEquals("General dentistry, cosmetic, implants", text(screen, R.id.officespecializinginValue))
        assertEquals("Please arrive 15 minutes early; ask for Maria at the front desk.", text(screen, R.id.timeValue))
        assertEquals("Yes", text(screen, R.id.digitalx_rayvalue))
        // For a job with separate shifts, the header reads Select Shifts and every shift gets a
        // checkbox.
        assertEquals("Select Shifts", text(screen, R.id.selectshifttext))
        val rows = shiftRows(screen)
        assertEquals(3, rows.size)
        assertTrue(rows.all { it.findViewById<CheckBox>(R.id.shiftcheck).visibility == View.VISIBLE })
        // The pattern uses the default locale, so the month names match the ones the screen shows.
        val day = DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.getDefault())
        // The first and third shifts fall today and two days later, each from 08:00 AM to 04:00
        // PM.
        assertEquals(LocalDate.now().format(day) + " 08:00 AM - 04:00 PM", rows[0].findViewById<TextView>(R.id.date).text.toString())
        assertEquals(LocalDate.now().plusDays(2).format(day) + " 08:00 AM - 04:00 PM", rows[2].findViewById<TextView>(R.id.date).text.toString())
    }

    @Test
    fun scheduledJobShowsStartDateAndWorkingDays() {
        val screen = details("502")
        // A scheduled job shows Working Days instead of a shift choice.
        assertEquals("Working Days", text(screen, R.id.selectshifttext))
        val row = shiftRows(screen).single()
        // Its single row has no checkbox, since there is nothing to choose.
        assertEquals(View.GONE, row.findViewById<CheckBox>(R.id.shiftcheck).visibility)
        // The row shows the raw start date and time, a week from today.
        assertEquals(LocalDate.now().plusDays(7).toString() + " 08:30:00", row.findViewById<TextView>(R.id.date).text.toString())
        val days = screen.findViewById<LinearLayout>(R.id.shiftlayoutDay)
        assertEquals(View.VISIBLE, days.visibility)
        // The working days are listed by short name, in stored order.
        assertEquals(listOf("Mon", "Wed", "Fri"), (0 until days.childCount).map {
            days.getChildAt(it).findViewById<TextView>(R.id.dayname).text.toString()
        })
    }

    @Test
    fun interestedInTwoCheckedShiftsSendsTheirIdsAndCloses() {
        val screen = details("501")
        val rows = shiftRows(screen)
        // Rows 0 and 2 are shifts 701 and 703. The toSet below makes the check ignore the order
        // the ids were sent in.
        rows[0].findViewById<CheckBox>(R.id.shiftcheck).performClick()
        rows[2].findViewById<CheckBox>(R.id.shiftcheck).performClick()
        confirm(screen, R.id.interested)
        waitUntil("closed") { screen.isFinishing }
        val sent = interests().single()
        assertEquals(setOf("701", "703"), sent.getAsJsonArray("shift_ids").map { it.asString }.toSet())
        // Job 501 belongs to staff opportunity 601.
        assertEquals("601", sent["staff_opportunity_id"].asString)
        // From the tab, no time window is asked for, so none is sent.
        assertFalse(sent.has("available_time"))
        assertEquals("Thank you! The clinic has been told you are interested.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun interestedOutsideTheTabAsksForTheTimeWindow() {
        // Opened from outside the tab, confirming interest first shows a from/to time window
        // dialog.
        val screen = details("501", fromTabbar = false)
        shiftRows(screen)[1].findViewById<CheckBox>(R.id.shiftcheck).performClick()
        confirm(screen, R.id.interested)
        val window = ShadowDialog.getLatestDialog()
        val from = window.findViewById<TextView>(R.id.from).text.toString()
        val to = window.findViewById<TextView>(R.id.to).text.toString()
        // Sending takes whatever from and to currently show. They travel joined as "from to to".
        window.findViewById<View>(R.id.sendinterest).performClick()
        waitUntil("closed") { screen.isFinishing }
        val sent = interests().single()
        // The middle row is shift 702.
        assertEquals(listOf("702"), sent.getAsJsonArray("shift_ids").map { it.asString })
        assertEquals("$from to $to", sent["available_time"].asString)
    }

    @Test
    fun interestedWithNoShiftCheckedIsRefused() {
        val screen = details("501")
        confirm(screen, R.id.interested)
        // With no shift ticked, the screen refuses with an alert. Nothing is sent and the screen
        // stays open.
        assertEquals("Please select at least one shift", dialogText(R.id.ios_text))
        assertTrue(interests().isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun interestedInScheduledJobSendsJobId() {
        val screen = details("502")
        confirm(screen, R.id.interested)
        waitUntil("closed") { screen.isFinishing }
        val sent = interests().single()
        // A scheduled job sends its job id instead of shift ids.
        assertEquals("502", sent["job_id"].asString)
        assertEquals("602", sent["staff_opportunity_id"].asString)
    }

    @Test
    fun notInterestedInScheduledJobDropsTheOpportunity() {
        val screen = details("502")
        confirm(screen, R.id.notinterested)
        waitUntil("closed") { screen.isFinishing }
        val sent = server.state().getAsJsonArray("notInterested").single().asJsonObject
        assertEquals("602", sent["staff_opportunity_id"].asString)
        // The server also removes opportunity 602 itself.
        assertTrue(server.state().getAsJsonArray("opportunities").none { (it as JsonObject)["id"].asString == "602" })
        assertEquals("The opportunity has been marked as not interested.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredSessionOpensLogoutDialogWhoseOkGoesToLogin() {
        val screen = details("502")
        // The keys are copied to a list first, because removing entries while iterating the live
        // keySet is not allowed.
        server.state().getAsJsonObject("sessions").keySet().toList().forEach { server.state().getAsJsonObject("sessions").remove(it) }
        confirm(screen, R.id.interested)
        waitUntil("logout dialog") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(screen.getString(R.string.sessionexpired), dialogText(R.id.ios_text))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ios_ok).performClick()
        assertBackToLogin(screen)
        // The refused request leaves no interest stored.
        assertTrue(interests().isEmpty())
    }

    @Test
    fun shiftInTheLastDaysOfDecemberShowsItsOwnYear() {
        // A late-December day whose week already counts towards the next year.
        val day = generateSequence(LocalDate.now()) { it.plusDays(1) }
                .first { it.monthValue == 12 && it.get(WeekFields.of(Locale.getDefault()).weekBasedYear()) != it.year }
        // The edit is made while holding the server object's monitor, so it does not interleave
        // with other code that synchronizes on it.
        synchronized(server) {
            val shift = server.state().getAsJsonArray("shifts").map { it.asJsonObject }.single { it["id"].asString == "703" }
            // The chosen day is found by searching forward from today, across years if needed, for
            // a December day whose week-based year is the next year. Its date text must still show
            // that day's calendar year.
            shift.addProperty("start_date", "$day 08:00:00")
            shift.addProperty("end_date", "$day 16:00:00")
        }
        val screen = details("501")
        // The last row is shift 703, moved to that December day.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.getDefault())) + " 08:00 AM - 04:00 PM",
                shiftRows(screen).last().findViewById<TextView>(R.id.date).text.toString())
    }

    @Test
    fun serverErrorOnInterestOrNotInterestAsksToTryAgain() {
        val screen = details("502")
        // The failure applies to the interested endpoint only, so the not-interested call below
        // needs its own fail.
        server.fail("device/interestedopportunity", 500)
        confirm(screen, R.id.interested)
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(screen.getString(R.string.pleasetryagain), dialogText(R.id.ios_text))
        server.fail("device/notinterestedopportunity", 500)
        confirm(screen, R.id.notinterested)
        waitUntil("second alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(screen.getString(R.string.pleasetryagain), dialogText(R.id.ios_text))
        // After both failures the screen stays open.
        assertFalse(screen.isFinishing)
    }
}
