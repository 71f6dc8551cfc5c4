/*
 * Robolectric tests drive the Invoices tab of the main screen against the test server from
 * AppTestBase. After each action they check both the rows on screen and the server's stored JSON.
 * Most tests start from openInvoices, which signs in and waits for the first page. row then
 * scrolls a given invoice into view and waits for its bound holder, because RecyclerView only
 * creates holders for positions it has laid out. Dialogs are followed through latestDialog and
 * dialogText, and alerts shown after a delay need the main looper's clock moved on before they can
 * be read.
 */
package com.qualatro.invoices

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.qualatro.AppTestBase
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.adapters.InvoicesAdapter
import com.qualatro.adapters.convertMillisToDDMMYYYY
import com.qualatro.fragments.Invoices
import com.qualatro.fragments.ShiftListFragments
import com.rengwuxian.materialedittext.MaterialEditText

import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class InvoicesTest : AppTestBase() {
    /**
     * Set by openInvoices. Tests that read it, such as the download and failed-load tests, must
     * call openInvoices first.
     */
    private lateinit var screen: MainScreen

    /** Opens the Invoices tab of a signed-in MainScreen and waits for page 1. */
    private fun openInvoices(): Invoices {
        signIn()
        screen = openMainScreen()
        val invoices = showTab<Invoices>(screen, R.id.invoices)
        // The wait makes sure list holds page one before callers index into it.
        waitUntil("page 1") { invoices.list!!.isNotEmpty() }
        return invoices
    }

    /**
     * first throws NoSuchElementException when no invoice on the server has this id, so a mistyped
     * id fails the test at once.
     */
    private fun serverInvoice(id: String): JsonObject =
        server.state().getAsJsonArray("invoices").map { it.asJsonObject }.first { it["id"].asString == id }

    /** The bound row of the invoice with this id, scrolled into view. */
    private fun row(invoices: Invoices, id: String): InvoicesAdapter.ViewHolder {
        // The id must already be in the loaded list, because indexOfFirst gives -1 for an id that
        // is not there.
        val index = invoices.list!!.indexOfFirst { it.id == id }
        invoices.recyclerView!!.scrollToPosition(index)
        // scrollToPosition only asks for a layout, and the holder exists only after that position
        // is laid out, hence the wait before the cast below.
        waitUntil("row $id") { invoices.recyclerView!!.findViewHolderForAdapterPosition(index) != null }
        return invoices.recyclerView!!.findViewHolderForAdapterPosition(index) as InvoicesAdapter.ViewHolder
    }

    /**
     * Robolectric's most recently shown dialog. After a click that opens a picker or an alert,
     * this is the new one, not the form behind it.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog() as Dialog

    /** Lets a delayed alert come up and returns its text. */
    private fun delayedAlert(): String {
        // Moving the looper clock on by one second runs work posted with a delay. Without it the
        // alert does not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return dialogText(R.id.ios_text)
    }

    @Test
    fun listShowsPageOneThenAppendsPageTwoWhenScrolledToTheEnd() {
        val invoices = openInvoices()
        val rv = invoices.recyclerView!!
        // Page one holds ten rows, and the empty-list text stays hidden.
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals(View.GONE, invoices.notodayshifttexto!!.visibility)
        val first = rv.findViewHolderForAdapterPosition(0) as InvoicesAdapter.ViewHolder
        assertEquals("Mark Paid", first.markpaid.text.toString())
        // The position text ends with the shift id in the form (#id).
        assertTrue(first.position.text.toString().endsWith("(#${invoices.list!![0].shift_id})"))

        // Scrolling to the last of the ten rows makes the list ask for page two. A count of 14
        // then means four invoices were appended.
        rv.scrollToPosition(9)
        waitUntil("page 2") { rv.adapter!!.itemCount == 14 }
        // The ids are sorted, so the check does not depend on the order rows are shown in.
        assertEquals(listOf("901", "902", "903", "904", "905", "906", "907", "908", "909", "910", "911", "912", "913", "914"),
            invoices.list!!.map { it.id }.sorted())
        waitUntil("footer hidden") { invoices.footerView!!.visibility == View.GONE }
    }

    @Test
    fun noInvoicesShowsEmptyText() {
        // The server's invoices are emptied before sign-in so page one comes back with no rows.
        // openInvoices cannot be used here because it waits for a non-empty list.
        server.state().getAsJsonArray("invoices").removeAll { true }
        signIn()
        screen = openMainScreen()
        val invoices = showTab<Invoices>(screen, R.id.invoices)
        // The safe call lets the wait run while the nullable text view is not yet set.
        waitUntil("empty text") { invoices.notodayshifttexto?.visibility == View.VISIBLE }
    }

    @Test
    fun markPaidNeedsDescriptionThenMarksRowPaidOnServerAndScreen() {
        val invoices = openInvoices()
        row(invoices, "901").markpaid.performClick()
        val dialog = latestDialog()
        val radioGroup = dialog.findViewById<RadioGroup>(R.id.radioGroup)
        // The cheque-status radio group stays hidden until a payment type is chosen.
        assertEquals(View.GONE, radioGroup.visibility)

        dialog.findViewById<View>(R.id.paymentypelayoutclick).performClick()
        // Picks the entry at index 1 of the payment-type list, which the next line expects to read
        // Cheque.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Cheque", dialog.findViewById<MaterialEditText>(R.id.paymnettypeedit).text.toString())
        assertEquals(View.VISIBLE, radioGroup.visibility)
        // The second radio button is what the server later stores as cheque_status "2".
        dialog.findViewById<View>(R.id.radioBtn2).performClick()

        dialog.findViewById<View>(R.id.paymentdateedt).performClick()
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the date-set callback posted by the picker before the field is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The field shows month and day without leading zeros. The server's payment_date, checked
        // below, is expected zero-padded as yyyy-MM-dd.
        val today = SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).format(Date())
        assertEquals(today, dialog.findViewById<MaterialEditText>(R.id.paymentdateedt).text.toString())

        // OK without a description is refused: a toast shows, the dialog stays open and the
        // invoice on the server is still unpaid.
        dialog.findViewById<View>(R.id.ios_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("please enter payment description", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals("0", serverInvoice("901")["paid"].asString)

        dialog.findViewById<MaterialEditText>(R.id.description).setText("Cheque in the mail")
        dialog.findViewById<View>(R.id.ios_ok).performClick()
        // row is called again inside the wait because rebinding after the reply can hand back a
        // different holder.
        waitUntil("row paid") { row(invoices, "901").textinfo.text.toString() == "Paid" }
        assertEquals("Invoice #901 marked as paid.", delayedAlert())
        val inv = serverInvoice("901")
        // The server keeps the payment type, the chosen cheque status and the description, which
        // is stored as log.
        assertEquals("1", inv["paid"].asString)
        assertEquals("Cheque", inv["paid_via"].asString)
        assertEquals("2", inv["cheque_status"].asString)
        assertEquals("Cheque in the mail", inv["log"].asString)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()), inv["payment_date"].asString)
        // Once the invoice is paid, both Mark Paid and the request button are hidden on its row.
        val holder = row(invoices, "901")
        assertEquals(View.GONE, holder.markpaid.visibility)
        assertEquals(View.GONE, holder.request.visibility)

        // Tapping the status text opens the payment-info dialog, where cheque status 2 reads
        // Received (By Mail).
        holder.textinfo.performClick()
        assertEquals("Received (By Mail)", dialogText(R.id.statusvalue))
        assertEquals("Cheque in the mail", dialogText(R.id.paymentdescription))
    }

    @Test
    fun paymentInfoShowsChequeStatusAndChequeReceivedMarksPaid() {
        val invoices = openInvoices()
        val holder = row(invoices, "905")
        // Invoice 905 starts as a cheque waiting for pick-up, which the row shows as For Pick-Up.
        assertEquals("For Pick-Up", holder.textinfo.text.toString())
        holder.textinfo.performClick()
        assertEquals("Cheque", dialogText(R.id.paymentdonevia))
        assertEquals("Ready For Pick-Up", dialogText(R.id.statusvalue))
        assertEquals("Cheque Received", dialogText(R.id.cheque_recived))
        // Cheque Received in the info dialog marks the invoice paid on the server. After that the
        // row updates and a delayed alert follows.
        latestDialog().findViewById<View>(R.id.cheque_recived).performClick()
        waitUntil("row paid") { row(invoices, "905").textinfo.text.toString() == "Paid" }
        assertEquals("Cheque received. Thank you!", delayedAlert())
        assertEquals("1", serverInvoice("905")["paid"].asString)
    }

    @Test
    fun requestMoneyShowsServersMessage() {
        val invoices = openInvoices()
        row(invoices, "901").request.performClick()
        // Requesting money first asks for confirmation. ios_logout is that dialog's YES button.
        assertEquals("Are you sure you want to request for money?", dialogText(R.id.ios_text_logout))
        latestDialog().findViewById<View>(R.id.ios_logout).performClick()
        waitUntil("reply") { dialogTextOrNull(R.id.ios_text) != null }
        // The clinic name is read from the loaded invoice, so the expected message follows
        // whatever the server returned.
        val clinic = invoices.list!!.first { it.id == "901" }.shift.job.clinic.clinic_name
        assertEquals("Your payment request for invoice #901 has been sent to $clinic.", dialogText(R.id.ios_text))
        // The server records exactly one money request, keyed by the invoice id.
        val requests = server.state().getAsJsonArray("moneyRequests")
        assertEquals(1, requests.size())
        assertEquals("901", requests[0].asJsonObject["invoice_id"].asString)
    }

    @Test
    fun downloadSavesTheServersPdfAndOpensIt() {
        val invoices = openInvoices()
        row(invoices, "904").downloadInvoices.performClick()
        assertEquals("Are you sure you want to download invoice?", dialogText(R.id.ios_text_logout))
        latestDialog().findViewById<View>(R.id.ios_logout).performClick()
        // getExternalFilesDir returns null when external storage is unavailable. The test then
        // looks in the internal filesDir instead.
        val dir = screen.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: screen.filesDir
        // The file name carries only today's date as dd-MM-yyyy, so two downloads on one day get
        // the same name.
        val file = File(dir, "invoice ${SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Date())}.pdf")
        // The length check waits until the file has content, not just until it has been created.
        waitUntil("pdf saved") { file.exists() && file.length() > 0 }
        // The same PDF is fetched straight from the test server so the saved copy can be compared
        // byte for byte.
        val served = URL("http://127.0.0.1:${server.port()}/files/invoice-904.pdf").readBytes()
        assertArrayEquals(served, file.readBytes())
        // After saving, the screen starts an ACTION_VIEW intent typed application/pdf.
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }

    /** Goes back to the top, then to the last row, which asks for the next page, and waits for the reply. */
    private fun scrollToEnd(rv: RecyclerView) {
        rv.scrollToPosition(0)
        // Waiting until the top row is fully visible makes the next scroll a real move to the end.
        // This lets the end-of-list check fire again even when the previous try left the list at
        // the bottom.
        waitUntil("top") { (rv.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0 }
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        // settle gives the page request time to finish before the caller asserts.
        settle()
    }

    @Test
    fun failedLoadsShowTheAlertAndAFailedPageIsAskedForAgain() {
        val invoices = openInvoices()
        val rv = invoices.recyclerView!!
        // Page 2 fails with a server error, then with a dropped connection; the list stays as it was.
        for (status in listOf(500, 0)) {
            // server.fail takes an endpoint and a status that the next page request is answered
            // with.
            server.fail("device/invoices", status)
            scrollToEnd(rv)
            // After each failure the count stays at ten and the footer is hidden, so a later
            // scroll can ask again.
            assertEquals(10, rv.adapter!!.itemCount)
            assertEquals(View.GONE, invoices.footerView!!.visibility)
        }
        // With status 200 the request is answered normally. The count reaching 14 shows that page
        // two was asked for again rather than skipped.
        server.fail("device/invoices", 200)
        scrollToEnd(rv)
        waitUntil("page 2") { rv.adapter!!.itemCount == 14 }

        // Page 1 fails when the tab is shown again: the retry alert comes up.
        server.fail("device/invoices", 500)
        // Switching to the shifts tab and back makes the Invoices tab load page one again, this
        // time against the failing endpoint.
        showTab<ShiftListFragments>(screen, R.id.shifts)
        showTab<Invoices>(screen, R.id.invoices)
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals(screen.getString(R.string.pleasetryagain), dialogText(R.id.ios_text))
    }

    @Test
    fun leavingBeforeTheListAnswersDoesNotCrash() {
        // A fragment left before its reply arrives must end with no activity. The test passes only
        // if the late reply is handled without an exception.
        assertNull(leaveTabBeforeItAnswers<Invoices>(R.id.invoices).activity)
    }
}
