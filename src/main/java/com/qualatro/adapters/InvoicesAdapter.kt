/*
 * Binds a nullable list of invoice records to RecyclerView rows and handles four per-invoice
 * actions: requesting money, marking an invoice paid, confirming a payment was received, and
 * downloading the invoice. Each row's buttons open a Dialog, and confirming the dialog sends a
 * Retrofit call with a bearer token read from Paper storage into FireUtils.USER. Every response is
 * parsed as JSON with success, message and error_code fields. The adapter casts its context to
 * MainScreen for progress and alerts, so any other context throws ClassCastException. Mark-paid
 * and receipt responses edit the shared results list in place, then call notifyDataSetChanged so
 * onBindViewHolder redraws the row status.
 */
package com.qualatro.adapters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.MainScreen
import com.qualatro.model.all_invoicesData
import com.qualatro.utills.FireUtils
import com.google.gson.JsonElement
import com.rengwuxian.materialedittext.MaterialEditText

import io.paperdb.Paper

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A null results list shows no rows, because getItemCount returns 0 and no bind happens. Every
 * other member reads results with !!, so a list must be set before any row or callback uses it.
 * The same list is edited by the network callbacks.
 */
class InvoicesAdapter (var results: java.util.ArrayList<all_invoicesData>?, val context: Context): RecyclerView.Adapter<InvoicesAdapter.ViewHolder>()  {
    /**
     * Looks up each row view once, when the holder is created, so each bind only sets text,
     * visibility and listeners.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var clinic_name: TextView
        var position: TextView
        var price: TextView
        var amount: TextView
        /**
         * markpaid and request are shown only for unpaid invoices. textinfo carries the status
         * text for other states, and disputetext replaces it when paid is "3".
         */
        var markpaid: TextView
        var request: TextView
        var textinfo: TextView
        var disputetext: TextView
        var downloadInvoices: LinearLayout
        init {
            clinic_name = itemView.findViewById(R.id.clinic_name)
            position = itemView.findViewById(R.id.position)
            price = itemView.findViewById(R.id.price)
            amount = itemView.findViewById(R.id.amount)
            markpaid = itemView.findViewById(R.id.markpaid)
            request = itemView.findViewById(R.id.request)
            textinfo = itemView.findViewById(R.id.textinfo)
            disputetext = itemView.findViewById(R.id.disputetext)
            downloadInvoices = itemView.findViewById(R.id.downloadInvoices)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout params in invoices_item apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.invoices_item, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return if (results == null) 0 else results!!.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      // The clinic name sits at the end of the chain shift.job.clinic. Any exception along that
      // chain, such as a missing link, shows "-" in its place.
      try{
          holder.clinic_name.text = results!![position].shift.job.clinic.clinic_name
      }catch (e: Exception){
          holder.clinic_name.text= "-"
      }
        // Drops the last three characters, which for a value with seconds (":ss") leaves the
        // "yyyy-MM-dd HH:mm" form parsed below. A null start_date, or one shorter than three
        // characters, throws here and is not caught.
        var date= results!![position].start_date!!.substring(0,results!![position].start_date!!.length-3)
        try {
            // If parsing fails, the catch below keeps the trimmed raw string. On success the text
            // becomes day, full month name and year, with the month name in the device's default
            // locale, since simpleDateFormat2 is given no Locale.
            val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            val simpleDateFormat2: DateFormat = SimpleDateFormat("dd-MMMM-yyyy")
            val parsedDate: Date = simpleDateFormat.parse(date)!!
            date = simpleDateFormat2.format(parsedDate)
        }catch(e: Exception){
        }
        Log.e("paid-value",results!![position].paid.toString())
        Log.e("paid-ID",results!![position].id.toString())
        // The second line of the row reads as the date followed by the shift id, for example a
        // date then "(#42)" when shift_id is 42.
        holder.position.text= date+"(#"+results!![position].shift_id+")"
        try{
            // A missing shift or wage makes this throw, and the row then shows "-$/hrs".
            holder.price.text= results!![position].shift.wage.toString()+"$/hrs"
        }catch (e: Exception){
            holder.price.text="-$/hrs"
        }
        holder.amount.text= "$"+results!![position].amount.toString()

        // Chooses the row state from paid. "0" or null means unpaid and shows both action buttons.
        // "1" shows "Paid". "3" shows the dispute text. Any other value falls to the last branch,
        // which shows the payment method status.
        if(results!![position].paid=="0" || results!![position].paid==null) {
            holder.markpaid.visibility = View.VISIBLE
            holder.request.visibility = View.VISIBLE
            holder.textinfo.visibility= View.GONE
            holder.disputetext.visibility= View.GONE
        }else if(results!![position].paid=="1") {
            holder.markpaid.visibility = View.GONE
            holder.request.visibility = View.GONE
            holder.textinfo.visibility= View.VISIBLE
            holder.textinfo.text= "Paid"
            holder.disputetext.visibility= View.GONE
        }else if(results!![position].paid=="3") {
            holder.markpaid.visibility = View.GONE
            holder.request.visibility = View.GONE
            holder.textinfo.visibility= View.GONE
            holder.disputetext.visibility= View.VISIBLE
        }else{
            holder.markpaid.visibility = View.GONE
            holder.request.visibility = View.GONE
            holder.textinfo.visibility= View.VISIBLE
            holder.disputetext.visibility= View.GONE

            // In the catch-all branch a Cheque payment whose cheque_status is not "1" or "2", or
            // is null, shows the pick-up text, as its info dialog does.
            if(results!![position].paid_via!=null){
                if(results!![position].paid_via=="Cheque") {
                    holder.textinfo.text = "For Pick-Up"
                    if(results!![position].cheque_status!=null){
                        if (results!![position].cheque_status=="0") {
                            holder.textinfo.text = "For Pick-Up"
                        }
                        if (results!![position].cheque_status=="1") {
                            holder.textinfo.text = "Paid Same Day"
                        }
                        if (results!![position].cheque_status=="2") {
                            holder.textinfo.text = "Mailed"
                        }

                    }
                }
                else{
                    // A payment method other than Cheque always shows "In-Transit", whatever
                    // cheque_status holds.
                    holder.textinfo.text= "In-Transit"
                }
            }else{
                holder.textinfo.text= "In-Transit"
            }
        }

        // Each listener uses the position passed to this bind, not the holder's current adapter
        // position. It stays correct only because every change to results is followed by
        // notifyDataSetChanged, which rebinds all rows.
        holder.textinfo.setOnClickListener {
           // Disputed invoices (paid "3") open no info dialog when their status text is tapped.
           if(results!![position].paid!="3"){
               iosInfoAlert(context, results!![position], position)
           }
        }
        holder.markpaid.setOnClickListener {
            markpaidDialog(context,results!![position], position)
        }
        // The money request sends only the invoice id. pos is passed along, but no list entry is
        // changed after a successful request.
        holder.request.setOnClickListener {
            val map = HashMap<String, String>()
            map["id"]= results!![position].id
            requestDialog(map,position)
        }
        holder.downloadInvoices.setOnClickListener {
            downloadInvoicesDialog(context,results!![position])
        }
    }

    /**
     * Shows a read-only summary of an invoice's payment date, method, cheque status and log. For
     * paid values other than null, "0" and "1" it also offers a receipt button that calls
     * requestForPaymentRecive with the same position. setCancelable(false) means only the ok,
     * cancel or receipt buttons close the dialog.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun iosInfoAlert(context: Context, invoice: all_invoicesData, position: Int) {
        var status_value = ""
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.ios_dialog_forpaymentinfo)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setTitle("Title...")
        dialog.setCancelable(false)
        val ok = dialog.findViewById<TextView>(R.id.ios_ok)

        val paymentDate = dialog.findViewById<TextView>(R.id.paymentDate)
        val paymentdonevia = dialog.findViewById<TextView>(R.id.paymentdonevia)
        val statusvalue = dialog.findViewById<TextView>(R.id.statusvalue)
        val paymentdescription = dialog.findViewById<TextView>(R.id.paymentdescription)
        val cheque_layout = dialog.findViewById<LinearLayout>(R.id.cheque_layout)
        val cheque_recived = dialog.findViewById<TextView>(R.id.cheque_recived)
        val ios_cancel = dialog.findViewById<TextView>(R.id.ios_cancel)

        // The dialog is dismissed before the call starts. The position is passed on so the success
        // callback updates the same entry in results.
        cheque_recived.setOnClickListener {
            val map = HashMap<String, String>()
            map["id"]= invoice.id
            dialog.dismiss()
            requestForPaymentRecive(map, invoice, position)
        }
        ios_cancel.setOnClickListener { dialog.dismiss() }
        val statuslayout = dialog.findViewById<LinearLayout>(R.id.statuslayout)

        // A null payment_date shows "Not Set". An empty string reaches the inner branch and is
        // shown as it is, which leaves the field blank.
        if(invoice.payment_date== null || invoice.payment_date!!.length==0){
            if(invoice.payment_date!=null){
                paymentDate.text= invoice.payment_date
            }
            else{
                paymentDate.text="Not Set"
            }

        }else{
            // Keeps only the text before the first space, so "yyyy-MM-dd HH:mm:ss" is shown as
            // "yyyy-MM-dd". A value with no space is shown whole.
            paymentDate.text=invoice.payment_date!!.split(" ")[0]
        }


        if(invoice.paid_via!=null){
            paymentdonevia.text= invoice.paid_via
        }else{
            paymentdonevia.text="Not Set"
        }
        // Cheque wording depends on whether the invoice is already paid. With paid "1",
        // cheque_status "2" reads "Received (By Mail)" and any status other than "1" or "2" reads
        // "Received (By Pick Up)". Otherwise those cases read "Mailed" and "Ready For Pick-Up".
        // For a payment that is not a cheque, the status row is hidden and its value is "Not Set".
        if(invoice.paid_via=="Cheque"){
            statuslayout.visibility= View.VISIBLE
            if(invoice.paid=="1"){
                when (invoice.cheque_status) {
                    "1" -> {
                        status_value= "Paid Same Day"
                    }
                    "2" -> {
                        status_value="Received (By Mail)"
                    }
                    else -> {
                        status_value="Received (By Pick Up)"
                    }
                }
            }else{
                when (invoice.cheque_status) {
                    "1" -> {
                        status_value= "Paid Same Day"
                    }
                    "2" -> {
                        status_value="Mailed"
                    }
                    else -> {
                        status_value="Ready For Pick-Up"
                    }
                }
            }
        }else{
            statuslayout.visibility= View.GONE
            status_value="Not Set"
        }

        // Unpaid (null or "0") and paid ("1") invoices get only the ok button. Any other paid
        // value swaps it for the receipt layout, labelled for cheques or for other payment
        // methods.
        if(invoice.paid!="0" && invoice.paid!=null){
            if(invoice.paid=="1"){
                ok.visibility = View.VISIBLE
                cheque_layout.visibility= View.GONE
            }else{
                ok.visibility = View.GONE
                cheque_layout.visibility= View.VISIBLE
                if(invoice.paid_via=="Cheque") {
                    cheque_recived.text = "Cheque Received"
                }else
                {
                    cheque_recived.text = "Payment Received"
                }
            }
        }else{
            ok.visibility = View.VISIBLE
            cheque_layout.visibility= View.GONE
        }

        statusvalue.text= status_value

        if(invoice.log!=null){
            paymentdescription.text= invoice.log
        }else{
            paymentdescription.text="Not Set"
        }

        ok.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Reuses the logout_dialog layout as a yes/cancel confirmation by replacing its texts. Yes
     * dismisses the dialog first and then starts the request.
     */
    fun requestDialog(hashMap: HashMap<String, String>,pos: Int) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.logout_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alert = dialog.findViewById<TextView>(R.id.ios_text_logout)
        alert.text= "Are you sure you want to request for money?"
        val cancel = dialog.findViewById<TextView>(R.id.ios_cancel)
        cancel.setOnClickListener { dialog.dismiss() }
        val yes = dialog.findViewById<TextView>(R.id.ios_logout)
        cancel.text= "Cancel"
        yes.text= "Yes"
        yes.setOnClickListener {
            dialog.dismiss()
            showrequestCall(hashMap,pos)
        }
        dialog.show()
    }
    /**
     * The token is read from Paper again on every call, so whatever value is stored at the time of
     * the tap is used. Each of these request methods shows progress first, and each response or
     * failure path hides it.
     */
    fun showrequestCall(hashMap: HashMap<String, String>,pos: Int) {
        (this.context as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")

        val api = RetrofitClientInstance.getAPI()
        if (api != null) {
            val call = api.requestMoney(
                "Bearer " + FireUtils.USER,
                hashMap
            )
            if (call != null) {
                call.enqueue(object : Callback<JsonElement?> {
                    // A network failure hides the progress and shows "please try again".
                    override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                        (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                    }

                    // A response that is not successful has a null body, so "$responseString"
                    // becomes the text "null". JSONObject rejects that text, and the outer catch
                    // shows the generic retry alert.
                    override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                        var errorCode = ""
                        var msgVal = ""
                        var sucess: Boolean
                        val responseString = response?.body()

                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                        try {
                            val json = JSONObject("$responseString")
                            // error_code and message are optional here and default to "". success
                            // is required: if it is missing, getBoolean throws into the outer
                            // catch.
                            errorCode = try {
                                json.getString("error_code")
                            } catch (e: java.lang.Exception) {
                                ""
                            }
                            sucess = json.getBoolean("success")
                            msgVal = try {
                                json.getString("message")
                            } catch (e: java.lang.Exception) {
                                ""
                            }
                            // On success only the server message is shown, and the list is not
                            // changed.
                            if (sucess) {
                                (this@InvoicesAdapter.context as MainScreen).iosAlert(msgVal,this@InvoicesAdapter.context)
                            } else {
                                // Code "10" means the session has expired. The return skips the
                                // message handling below.
                                if (errorCode == "10") {
                                    FireUtils.callLogoutDialog(this@InvoicesAdapter.context.getString(R.string.sessionexpired),this@InvoicesAdapter.context)
                                    return
                                }
                                // On any other failure, a non-empty server message is passed to
                                // FireUtils.callLogoutDialog. An empty message falls back to the
                                // generic retry alert.
                                if (msgVal.isNotEmpty()) {
                                    FireUtils.callLogoutDialog(msgVal,this@InvoicesAdapter.context)
                                } else {
                                    (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                                }
                            }
                        } catch (e: Exception) {
                            (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                        }

                    }
                })
            }
        }
    }


    /**
     * Builds a form with a payment type chooser, a date picker and a description field. On OK the
     * fields are checked in order (type, then date, then description). The first empty field shows
     * a toast and leaves the dialog open. Only when all three are filled does it send
     * requestMarkpaid and dismiss.
     */
    fun markpaidDialog(context: Context, invoice: all_invoicesData, pos: Int) {
        // The array order must match the which index given by the chooser below, since the chosen
        // text is looked up by that index.
        var payment_types = arrayOf("EFT", "Cheque", "Email Transfer", "Other")
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.ios_dialog_formarkpayment)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setTitle("Title...")
        dialog.setCancelable(false)
        val ios_ok = dialog.findViewById<TextView>(R.id.ios_ok)
        val ios_cancel = dialog.findViewById<TextView>(R.id.ios_cancel)
        val paymentypelayoutclick = dialog.findViewById<LinearLayout>(R.id.paymentypelayoutclick)
        val paymentDatelayout = dialog.findViewById<LinearLayout>(R.id.paymentDatelayout)
        val description = dialog.findViewById<MaterialEditText>(R.id.description)
        val paymentdateedt = dialog.findViewById<MaterialEditText>(R.id.paymentdateedt)
        val paymnettypeedit = dialog.findViewById<MaterialEditText>(R.id.paymnettypeedit)
        val color: Int = ContextCompat.getColor(context, R.color.grey)
        description!!.setFloatingLabelTextColor(color)
        paymentdateedt!!.setFloatingLabelTextColor(color)
        paymnettypeedit!!.setFloatingLabelTextColor(color)

        val radioGroup = dialog.findViewById<RadioGroup>(R.id.radioGroup)
        val radioBtn1 = dialog.findViewById<RadioButton>(R.id.radioBtn1)
        val radioBtn2 = dialog.findViewById<RadioButton>(R.id.radioBtn2)

        val demolayout = dialog.findViewById<LinearLayout>(R.id.demolayout)
        // The cheque sub-status radio group starts hidden, with demolayout shown in its place.
        // Only choosing "Cheque" swaps them.
        radioGroup.visibility= View.GONE
        demolayout.visibility= View.VISIBLE
        paymentypelayoutclick.setOnClickListener(View.OnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Select type")
            // This lambda's dialog parameter shadows the outer Dialog and refers to the chooser.
            // An AlertDialog with setItems closes itself after an item is tapped.
            builder.setItems(payment_types) { dialog, which ->
                // The 'which' argument contains the index position
                // of the selected item

                if(payment_types[which]=="Cheque"){
                    radioGroup.visibility= View.VISIBLE
                    demolayout.visibility= View.GONE
                }else{
                    radioGroup.visibility= View.GONE
                    demolayout.visibility= View.VISIBLE
                }
                paymnettypeedit.setText(payment_types[which])
            }
            builder.show()
        })
        // Tapping the date field forwards to the layout's listener, so both open the same picker.
        paymentdateedt.setOnClickListener(View.OnClickListener { paymentDatelayout.performClick() })
        paymentDatelayout.setOnClickListener(View.OnClickListener {
            // The picker always opens on today's date, not on a date chosen earlier.
            val c = Calendar.getInstance()
            val year = c[Calendar.YEAR]
            val month = c[Calendar.MONTH]
            val day = c[Calendar.DAY_OF_MONTH]
            val datePickerDialog = DatePickerDialog(context,
                DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                    paymentdateedt.setText(year.toString() + "-" + (month + 1).toString() + "-" + dayOfMonth.toString())
                }, year, month, day)
            datePickerDialog.show()
        })
        ios_ok.setOnClickListener {
            if(paymnettypeedit.text.toString().length==0){
                Toast.makeText(context, "please select payment type",Toast.LENGTH_LONG).show()
            }else{
                if(paymentdateedt.text.toString().length==0){
                    Toast.makeText(context, "please select payment date",Toast.LENGTH_LONG).show()
                }else{
                if(description.text.toString().length==0){
                    Toast.makeText(context, "please enter payment description",Toast.LENGTH_LONG).show()
                }else{
                //call markpaid
                val map = HashMap<String, String>()

                // For a cheque, if_paid is "1" for radioBtn1 or "2" for radioBtn2. If neither is
                // checked, the key is left out. Every other payment type sends "0".
                if(paymnettypeedit.text.toString()=="Cheque"){

                    if(radioBtn1.isChecked){
                        map["if_paid"]= "1"
                    }else if(radioBtn2.isChecked){
                        map["if_paid"]= "2"
                    }
                }else{
                    map["if_paid"]= "0"
                }

                map["id"]= invoice.id
                map["payment_type"]= paymnettypeedit.text.toString()
                map["payment_date"]= paymentdateedt.text.toString()
                map["description"]= description.text.toString()

                // invoice and pos go with the request so the success callback can update the
                // matching list entry.
                requestMarkpaid(map, invoice, pos)
                dialog.dismiss()
            }
            }
            }
        }
        ios_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * Sends the mark-paid form. On success it copies the submitted values into results[pos], so
     * the row redraws as paid without reloading the list.
     */
    fun requestMarkpaid(hashMap: HashMap<String, String>,invoice: all_invoicesData,pos: Int) {
        (this.context as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")

        val api = RetrofitClientInstance.getAPI()
        if (api != null) {
            val call = api.markPaid(
                "Bearer " + FireUtils.USER,
                hashMap
            )
            if (call != null) {
                call.enqueue(object : Callback<JsonElement?> {
                    override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                    }

                    override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                        var errorCode = ""
                        var msgVal = ""
                        var sucess: Boolean
                        val responseString = response?.body()

                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                        try {
                            val json = JSONObject("$responseString")
                            errorCode = try {
                                json.getString("error_code")
                            } catch (e: java.lang.Exception) {
                                ""
                            }
                            sucess = json.getBoolean("success")
                            // Unlike showrequestCall, message is required here. A response without
                            // it throws into the generic retry alert, even when success is true.
                            msgVal = json.getString("message")

                            if (sucess) {

                                //update invoice
                                results!![pos].paid = "1"
                                results!![pos].payment_date = hashMap["payment_date"].toString()
                                results!![pos].paid_via = hashMap["payment_type"].toString()
                                results!![pos].log = hashMap["description"].toString()
                                try {
                                    // A missing if_paid key gives the text "null" from toString.
                                    // That matches neither value and clears cheque_status to "".
                                    if(hashMap["if_paid"].toString()=="1"){
                                        results!![pos].cheque_status = "1"
                                    }else if(hashMap["if_paid"].toString()=="2"){
                                        results!![pos].cheque_status = "2"
                                    }else{
                                        results!![pos].cheque_status = ""
                                    }

                                }catch (e: java.lang.Exception){

                                }



                                // Rebinds every row, which also refreshes the positions captured
                                // by the click listeners.
                                notifyDataSetChanged()
                                // Handler() binds to the looper of the calling thread, which is
                                // the main thread for Retrofit callbacks on Android. The alert
                                // appears 1000 ms after the redraw is requested.
                                val handler = Handler()
                                handler.postDelayed({
                                (this@InvoicesAdapter.context as MainScreen).iosAlert(msgVal,this@InvoicesAdapter.context)
                                }, 1000)
                            } else {
                                // Code "10" opens the session-expired logout dialog. Every other
                                // failure gets the generic retry alert, and the server message is
                                // not shown.
                                if (errorCode == "10") {
                                    FireUtils.callLogoutDialog(this@InvoicesAdapter.context.getString(R.string.sessionexpired),this@InvoicesAdapter.context)
                                } else {
                                    (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                                }
                            }
                        } catch (e: Exception) {
                            (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                        }
                    }
                })
            }
        }
    }


    /**
     * Same confirmation pattern as requestDialog. Yes sends only the invoice id to
     * downloadInvoices.
     */
    fun downloadInvoicesDialog(context: Context, invoice: all_invoicesData) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.logout_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alert = dialog.findViewById<TextView>(R.id.ios_text_logout)
        alert.text= "Are you sure you want to download invoice?"
        val cancel = dialog.findViewById<TextView>(R.id.ios_cancel)
        cancel.setOnClickListener { dialog.dismiss() }
        val yes = dialog.findViewById<TextView>(R.id.ios_logout)
        cancel.text= "Cancel"
        yes.text= "Yes"
        yes.setOnClickListener {
            val map = HashMap<String, String>()
            map["id"]= invoice.id
            dialog.dismiss()
            downloadInvoices(map)
        }
        dialog.show()
    }

    /**
     * On success the response must contain data.url and data.base64. Both are read before the
     * version check, so a missing one throws into the generic retry alert on any API level.
     */
    fun downloadInvoices(hashMap: HashMap<String, String>) {
        (this.context as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")

        val api = RetrofitClientInstance.getAPI()
        if (api != null) {
            val call = api.invoiceDownload(
                "Bearer " + FireUtils.USER,
                hashMap
            )
            if (call != null) {
                call.enqueue(object : Callback<JsonElement?> {
                    override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                    }

                    override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                        var errorCode = ""
                        var msgVal = ""
                        var sucess: Boolean
                        val responseString = response?.body()

                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                        try {
                            val json = JSONObject("$responseString")
                            errorCode = try {
                                json.getString("error_code")
                            } catch (e: java.lang.Exception) {
                                ""
                            }
                            sucess = json.getBoolean("success")
                            msgVal = json.getString("message")
                            if(sucess){
                              val result = json.getJSONObject("data")
                              val url = result.getString("url")
                              val base64 = result.getString("base64")
                                // On API 26 and above the PDF is built from the base64 field.
                                // Below that the returned url is opened in a viewer through
                                // ACTION_VIEW. The helper functions called here are in
                                // InvoicePdf.kt.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    generatePDFFromBase64(this@InvoicesAdapter.context, base64, "invoice ${convertMillisToDDMMYYYY()}.pdf")
                                }else {
                                    // If no installed app can open the URL, startActivity throws.
                                    // The outer catch turns that into the retry alert.
                                    val openURL = Intent(Intent.ACTION_VIEW)
                                    openURL.data = Uri.parse(url)
                                    this@InvoicesAdapter.context.startActivity(openURL)
                                }
                            } else {
                                if (errorCode == "10") {
                                    FireUtils.callLogoutDialog(this@InvoicesAdapter.context.getString(R.string.sessionexpired),this@InvoicesAdapter.context)
                                } else {
                                    (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                                }
                            }
                        } catch (e: Exception) {
                            (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                        }
                    }
                })
            }
        }
    }


    /**
     * Reports that a payment was received. On success only paid is set to "1"; the date, method,
     * cheque status and log stay as they were, so the info dialog still shows them afterwards.
     */
    fun requestForPaymentRecive(hashMap: HashMap<String, String>,
        invoice: all_invoicesData,
        position: Int,

        ) {
        (this.context as MainScreen).showProgress()
        FireUtils.USER = Paper.book().read("userToken", "")

        val api = RetrofitClientInstance.getAPI()
        if (api != null) {
            val call = api.chequeReceived(
                "Bearer " + FireUtils.USER,
                hashMap
            )
            if (call != null) {
                call.enqueue(object : Callback<JsonElement?> {
                    override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                    }

                    override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                        var errorCode = ""
                        var msgVal = ""
                        var sucess: Boolean
                        val responseString = response?.body()
                        (this@InvoicesAdapter.context as MainScreen).hideProgress()
                        try {
                            val json = JSONObject("$responseString")
                            errorCode = try {
                                json.getString("error_code")
                            } catch (e: java.lang.Exception) {
                                ""
                            }
                            sucess = json.getBoolean("success")
                            msgVal = json.getString("message")

                            if (sucess) {
                                // With paid "1", the next bind hides the action buttons and shows
                                // "Paid" in the row.
                                results!![position].paid = "1"
                                notifyDataSetChanged()

                                val handler = Handler()
                                // The server message is shown one second after the list redraw is
                                // requested, just as after marking an invoice paid.
                                handler.postDelayed({
                                    (this@InvoicesAdapter.context as MainScreen).iosAlert(msgVal, this@InvoicesAdapter.context)
                                }, 1000)
                            } else {
                                if (errorCode == "10") {
                                    FireUtils.callLogoutDialog(this@InvoicesAdapter.context.getString(R.string.sessionexpired),this@InvoicesAdapter.context)
                                } else {
                                    (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                                }
                            }
                        } catch (e: Exception) {
                            (this@InvoicesAdapter.context as MainScreen).iosAlert(this@InvoicesAdapter.context.getString(R.string.pleasetryagain),this@InvoicesAdapter.context)
                        }

                    }
                })
            }
        }
    }
}
