/*
 * Shows one job opportunity passed in through the intent and lets the user answer it as interested
 * or not interested. onCreate copies the OpportinityJobsData fields into text views, then builds
 * either one checkbox row per shift or a single date row with working-day labels.
 * ShiftCheckedListener records each checkbox change in selectedshiftIds. The two buttons open
 * confirmation dialogs, which turn the job ids or the checked shift ids into a JSON body,
 * sometimes after opendialog asks for a time range. showInterestCall and notInterestCall then post
 * that body with the stored bearer token and close the screen when the server reports success.
 */
package com.qualatro.activities

import android.app.ActionBar
import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.model.OpportinityJobsData
import com.qualatro.model.OpportinityShiftData
import com.qualatro.utills.FireUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.paperdb.Paper

import kotlinx.android.synthetic.main.opportunitydeatils.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Everything it uses comes from the intent extras read in onCreate, so the extras must be present
 * before any handler runs.
 */
class OpportunityDeatils : BaseActivity() {
    /**
     * Set once in onCreate from the "opportinity" extra. Every click handler and request builder
     * reads it, so it must be assigned before any listener can fire.
     */
    lateinit var opportunityItem: OpportinityJobsData
    /**
     * Read from the "fromtabbar" extra and false when the extra is absent. When true, sending
     * interest for shifts skips the time-range dialog and posts the shift ids directly.
     */
    var fromtabbar = false
    /**
     * Holds the time-range dialog built by opendialog and stays null until then. showInterestCall
     * dismisses it through a safe call, so a success that never opened it has nothing to close.
     */
    var dialog: Dialog? = null
    /**
     * Maps a shift id string to its checkbox state. Unchecking stores false rather than removing
     * the key, so both request builders send only entries whose value is true. HashMap order is
     * unspecified, so the ids in the request array need not follow the on-screen order.
     */
    var selectedshiftIds = HashMap<String, Boolean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opportunitydeatils)
        // The cast throws if the extra is missing or of another type, and the activity then fails
        // before any view is filled.
        opportunityItem = intent.getSerializableExtra("opportinity") as OpportinityJobsData
        fromtabbar = intent.getBooleanExtra("fromtabbar", false)
        postionValue.text = opportunityItem.job.position.position

        jobtypeValue.text = opportunityItem.job.type.type

        // Keeps the part before the first space. A date-plus-time value shows only its date, and a
        // value without a space shows in full. The empty catch leaves the layout's own text if
        // reading or splitting fails.
        try {
            dateValue.text = opportunityItem.job.start_date.split(" ")[0]
        } catch (e: Exception) {
        }

        // location is asserted non-null here and in every later location read, so a job without a
        // location throws during onCreate.
        locationValue!!.text = opportunityItem.job.location!!.address
        NameValue!!.text = opportunityItem.job.clinic.username
        addressValue!!.text = opportunityItem.job.location!!.address
        emailValue!!.text = opportunityItem.job.location!!.email
        phoneValue!!.text = opportunityItem.job.location!!.phone
        // The website is set only when non-empty. Otherwise the view keeps whatever text the
        // layout gives it.
        if (!opportunityItem.job.location!!.website.isNullOrEmpty()) {
            websiteValue!!.text = opportunityItem.job.location!!.website
        }
        // value is asserted non-null here and in every value read below, with the same effect as
        // for location.
        officespecializinginValue!!.text = opportunityItem.job.value!!.services
        // A missing note object and a note with blank text both show "N/A".
        if (opportunityItem.job.note_staff_request != null) {
            if (opportunityItem.job.note_staff_request!!.text.isNullOrBlank()) {
                timeValue!!.text = "N/A"
            } else {
                timeValue!!.text = opportunityItem.job.note_staff_request!!.text
            }
        } else {
            timeValue!!.text = "N/A"
        }
        // Flag mapping shared by digital X-ray, paperless and owner-operated: "1" shows "Yes", "0"
        // shows "NO" in capitals, and blank or any other string shows "N/A".
        if (opportunityItem.job.value!!.digitalXRay.isNullOrBlank()) {
            digitalx_rayvalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.digitalXRay.equals("1")) {
            digitalx_rayvalue!!.text = "Yes"
        } else if (opportunityItem.job.value!!.digitalXRay.equals("0")) {
            digitalx_rayvalue!!.text = "NO"
        } else {
            digitalx_rayvalue!!.text = "N/A"
        }
        // Null, blank or "0" shows "No", and any other value shows "Yes". The first branch catches
        // null before isBlank is called on it.
        if (opportunityItem.job.value!!.dna_first_dental == null || opportunityItem.job.value!!.dna_first_dental.isBlank()) {
            first_dental_visit_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_first_dental.equals("0")) {
            first_dental_visit_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_first_dental.isBlank()) {
            first_dental_visit_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_first_dental.equals("0")) {
            first_dental_visit_value!!.text = "N/A"
        } else {
            first_dental_visit_value!!.text = "Yes"
        }
        // Transportation is shown as it arrives, with no "N/A" substitution, unlike the flag
        // fields.
        transportationvalue!!.text = opportunityItem.job.value!!.transportation
        if (opportunityItem.job.value!!.paperless.isNullOrBlank()) {
            paperlessvalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.paperless.equals("1")) {
            paperlessvalue!!.text = "Yes"
        } else if (opportunityItem.job.value!!.paperless.equals("0")) {
            paperlessvalue!!.text = "NO"
        } else {
            paperlessvalue!!.text = "N/A"
        }
        // Parking, software and language are copied straight through, the same way as
        // transportation.
        parkingonsitevalue!!.text = opportunityItem.job.value!!.parking
        softwarevalue!!.text = opportunityItem.job.value!!.software
        languagevalue!!.text = opportunityItem.job.value!!.language
        if (opportunityItem.job.location!!.owner_operated.isNullOrBlank()) {
            owneroperatedvalue!!.text = "N/A"
        } else if (opportunityItem.job.location!!.owner_operated.equals("1")) {
            owneroperatedvalue!!.text = "Yes"
        } else if (opportunityItem.job.location!!.owner_operated.equals("0")) {
            owneroperatedvalue!!.text = "NO"
        } else {
            owneroperatedvalue!!.text = "N/A"
        }
        // A blank area shows "N/A"; otherwise the area text is shown unchanged.
        if (opportunityItem.job.location!!.area.isNullOrBlank()) {
            officeareavalue!!.text = "N/A"
        } else {
            officeareavalue!!.text = opportunityItem.job.location!!.area
        }
        // Copied without a blank check, so an empty value leaves the view empty.
        special_requirementvalue!!.text = opportunityItem.job.value!!.specialRequirement
        // Blank or "0" shows "No", and every other value shows "Yes".
        if (opportunityItem.job.value!!.dna_patient_exams.isNullOrBlank()) {
            new_patient_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_patient_exams == "0") {
            new_patient_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_patient_exams.isNullOrBlank()) {
            new_patient_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_patient_exams == "0") {
            new_patient_exam_value!!.text = "N/A"
        } else {
            new_patient_exam_value!!.text = "Yes"
        }

        // Blank, "0" and "1" all show "No", and any other string is displayed exactly as received.
        // For example, "2" shows "2". The seven fields that follow, ending with the fluoride
        // fields, use this same rule.
        if (opportunityItem.job.value!!.dna_complete_oral.isNullOrBlank()) {
            complete_oral_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_complete_oral == "0") {
            complete_oral_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_complete_oral == "1") {
            complete_oral_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_complete_oral.isNullOrBlank()) {
            complete_oral_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_complete_oral == "0") {
            complete_oral_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_complete_oral == "1") {
            complete_oral_exam_value!!.text = "N/A"
        } else {
            complete_oral_exam_value!!.text = opportunityItem.job.value!!.dna_complete_oral
        }
        // Same mapping as the complete oral exam: blank, "0" or "1" gives "No", and any other
        // string is shown verbatim.
        if (opportunityItem.job.value!!.dna_recall_exams.isNullOrBlank()) {
            recall_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_recall_exams == "0") {
            recall_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_recall_exams == "1") {
            recall_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_recall_exams.isNullOrBlank()) {
            recall_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_recall_exams == "0") {
            recall_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_recall_exams == "1") {
            recall_exam_value!!.text = "N/A"
        } else {
            recall_exam_value!!.text = opportunityItem.job.value!!.dna_recall_exams
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_perio_exam.isNullOrBlank()) {
            periodontal_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_exam == "0") {
            periodontal_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_exam == "1") {
            periodontal_exam_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_exam.isNullOrBlank()) {
            periodontal_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_perio_exam == "0") {
            periodontal_exam_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_perio_exam == "1") {
            periodontal_exam_value!!.text = "N/A"
        } else {
            periodontal_exam_value!!.text = opportunityItem.job.value!!.dna_perio_exam
        }
        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_perio_probing.isNullOrBlank()) {
            perioprobing_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_probing == "0") {
            perioprobing_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_probing == "1") {
            perioprobing_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_probing.isNullOrBlank()) {
            perioprobing_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_perio_probing == "0") {
            perioprobing_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_perio_probing == "1") {
            perioprobing_value!!.text = "N/A"
        } else {
            perioprobing_value!!.text = opportunityItem.job.value!!.dna_perio_probing
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_perio_rewel.isNullOrBlank()) {
            perioprobing_re_evalvalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_rewel == "0") {
            perioprobing_re_evalvalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_rewel == "1") {
            perioprobing_re_evalvalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_perio_rewel.isNullOrBlank()) {
            perioprobing_re_evalvalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_perio_rewel == "0") {
            perioprobing_re_evalvalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_perio_rewel == "1") {
            perioprobing_re_evalvalue!!.text = "N/A"
        } else {
            perioprobing_re_evalvalue!!.text = opportunityItem.job.value!!.dna_perio_rewel
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_anteriorpa_interval.isNullOrBlank()) {
            anterior_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_anteriorpa_interval == "0") {
            anterior_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_anteriorpa_interval == "1") {
            anterior_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_anteriorpa_interval.isNullOrBlank()) {
            anterior_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_anteriorpa_interval == "0") {
            anterior_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_anteriorpa_interval == "1") {
            anterior_value!!.text = "N/A"
        } else {
            anterior_value!!.text = opportunityItem.job.value!!.dna_anteriorpa_interval
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_bitewing_xray.isNullOrBlank()) {
            bitewing_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_bitewing_xray == "0") {
            bitewing_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_bitewing_xray == "1") {
            bitewing_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_bitewing_xray.isNullOrBlank()) {
            bitewing_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_bitewing_xray == "0") {
            bitewing_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_bitewing_xray == "1") {
            bitewing_value!!.text = "N/A"
        } else {
            bitewing_value!!.text = opportunityItem.job.value!!.dna_bitewing_xray
        }

        // Same mapping as the complete oral exam field. The result goes to the first
        // complete-series view.
        if (opportunityItem.job.value!!.dna_xray_10.isNullOrBlank()) {
            complete_series_xray_one!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_xray_10 == "0") {
            complete_series_xray_one!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_xray_10 == "1") {
            complete_series_xray_one!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_xray_10.isNullOrBlank()) {
            complete_series_xray_one!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_xray_10 == "0") {
            complete_series_xray_one!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_xray_10 == "1") {
            complete_series_xray_one!!.text = "N/A"
        } else {
            complete_series_xray_one!!.text = opportunityItem.job.value!!.dna_xray_10
        }

        // Same mapping, written to the second complete-series view.
        if (opportunityItem.job.value!!.dna_xray_14.isNullOrBlank()) {
            complete_series_xray_two!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_xray_14 == "0") {
            complete_series_xray_two!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_xray_14 == "1") {
            complete_series_xray_two!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_xray_14.isNullOrBlank()) {
            complete_series_xray_two!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_xray_14 == "0") {
            complete_series_xray_two!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_xray_14 == "1") {
            complete_series_xray_two!!.text = "N/A"
        } else {
            complete_series_xray_two!!.text = opportunityItem.job.value!!.dna_xray_14
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_endopa_interval.isNullOrBlank()) {
            endopavalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_endopa_interval == "0") {
            endopavalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_endopa_interval == "1") {
            endopavalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_endopa_interval.isNullOrBlank()) {
            endopavalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_endopa_interval == "0") {
            endopavalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_endopa_interval == "1") {
            endopavalue!!.text = "N/A"
        } else {
            endopavalue!!.text = opportunityItem.job.value!!.dna_endopa_interval
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_implant.isNullOrBlank()) {
            implantvalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_implant == "0") {
            implantvalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_implant == "1") {
            implantvalue!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_implant.isNullOrBlank()) {
            implantvalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_implant == "0") {
            implantvalue!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_implant == "1") {
            implantvalue!!.text = "N/A"
        } else {
            implantvalue!!.text = opportunityItem.job.value!!.dna_implant
        }

        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_occlosal.isNullOrBlank()) {
            occlusal_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_occlosal == "0") {
            occlusal_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_occlosal == "1") {
            occlusal_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_occlosal.isNullOrBlank()) {
            occlusal_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_occlosal == "0") {
            occlusal_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_occlosal == "1") {
            occlusal_value!!.text = "N/A"
        } else {
            occlusal_value!!.text = opportunityItem.job.value!!.dna_occlosal
        }
        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_pan_xray.isNullOrBlank()) {
            panxray_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_pan_xray == "0") {
            panxray_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_pan_xray == "1") {
            panxray_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_pan_xray.isNullOrBlank()) {
            panxray_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_pan_xray == "0") {
            panxray_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_pan_xray == "1") {
            panxray_value!!.text = "N/A"
        } else {
            panxray_value!!.text = opportunityItem.job.value!!.dna_pan_xray
        }
        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_polish.isNullOrBlank()) {
            polish_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_polish == "0") {
            polish_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_polish == "1") {
            polish_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_polish.isNullOrBlank()) {
            polish_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_polish == "0") {
            polish_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_polish == "1") {
            polish_value!!.text = "N/A"
        } else {
            polish_value!!.text = opportunityItem.job.value!!.dna_polish
        }
        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_flouride1.isNullOrBlank()) {
            fluoride_kids_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_flouride1 == "0") {
            fluoride_kids_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_flouride1 == "1") {
            fluoride_kids_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_flouride1.isNullOrBlank()) {
            fluoride_kids_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_flouride1 == "0") {
            fluoride_kids_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_flouride1 == "1") {
            fluoride_kids_value!!.text = "N/A"
        } else {
            fluoride_kids_value!!.text = opportunityItem.job.value!!.dna_flouride1
        }
        // Same mapping as the complete oral exam field.
        if (opportunityItem.job.value!!.dna_flouride2.isNullOrBlank()) {
            fluoride_adults_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_flouride2 == "0") {
            fluoride_adults_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_flouride2 == "1") {
            fluoride_adults_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_flouride2.isNullOrBlank()) {
            fluoride_adults_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_flouride2 == "0") {
            fluoride_adults_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_flouride2 == "1") {
            fluoride_adults_value!!.text = "N/A"
        } else {
            fluoride_adults_value!!.text = opportunityItem.job.value!!.dna_flouride2
        }
        // Like first dental visit: blank or "0" gives "No", and anything else gives "Yes".
        if (opportunityItem.job.value!!.dna_desens.isNullOrBlank()) {
            desensitization_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_desens == "0") {
            desensitization_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_desens.isNullOrBlank()) {
            desensitization_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_desens == "0") {
            desensitization_value!!.text = "N/A"
        } else {
            desensitization_value!!.text = "Yes"
        }
        // Same Yes/No rule as desensitization.
        if (opportunityItem.job.value!!.dna_imation.isNullOrBlank()) {
            irrigation_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_imation == "0") {
            irrigation_value!!.text = "No"
        } else if (opportunityItem.job.value!!.dna_imation.isNullOrBlank()) {
            irrigation_value!!.text = "N/A"
        } else if (opportunityItem.job.value!!.dna_imation == "0") {
            irrigation_value!!.text = "N/A"
        } else {
            irrigation_value!!.text = "Yes"
        }
        // Inflates with the activity context so the rows pick up the activity theme.
        val inflater = LayoutInflater.from(this@OpportunityDeatils)

        // When job_type_id equals "4", each shift gets its own checkable row and the selection
        // drives the requests. Any other value gets one read-only row plus day labels. The dialogs
        // test the same condition, so the two branches must stay in step.
        if (opportunityItem.job.job_type_id.equals("4")) {
            selectshifttext!!.text = "Select Shifts"
            for (data in opportunityItem.job.shifts) {
                // Inflated with no parent, so the row's root layout attributes are not applied.
                // shiftlayout supplies default layout params when the row is added.
                val view = inflater.inflate(R.layout.shiftitemview, null)
                val date = view.findViewById<AppCompatTextView>(R.id.date)
                val cb = view.findViewById<CheckBox>(R.id.shiftcheck)
                // Each checkbox gets its own listener holding its shift. Toggling a row therefore
                // writes only that shift's id into selectedshiftIds.
                cb.setOnCheckedChangeListener(ShiftCheckedListener(data, this@OpportunityDeatils, inflater))
                // Drops the last three characters, which are the seconds. A start_date ending in
                // "09:30:00" becomes one ending in "09:30", matching the "yyyy-MM-dd HH:mm" parser
                // below. This runs outside the try, so a value shorter than three characters
                // throws in onCreate.
                val startdate = data.start_date.substring(0,data.start_date.length-3)
                // Takes the text after the first space in end_date and drops its seconds, so a
                // time of "17:45:00" becomes "17:45". An end_date with no space throws here,
                // outside the try.
                val enddate = data.end_date.split(" ")[1].substring(0,data.end_date.split(" ")[1].length-3)
                // Shows the formatted shift time, or the raw values if the start time can't be formatted
                try {
                    var outputtime1 = ""
                    try {
                        // The input is parsed with an English locale, but the output format uses
                        // the device default locale. The month name and AM/PM marker therefore
                        // follow the device language. A start at 14:05 prints as "02:05 PM" after
                        // the full month name.
                        val inputdate1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.ENGLISH)
                        val outputtime: SimpleDateFormat =
                            SimpleDateFormat("dd-MMMM-yyyy hh:mm a")
                        // parse returns null on text it cannot match. format then throws, and the
                        // catch leaves outputtime1 empty.
                        outputtime1 = outputtime.format(inputdate1.parse(startdate))
                    } catch (e: Exception) {
                        Log.e("", "" + e.message)
                    }
                    var outputtime2 = ""
                    try {
                        // Only hour and minute are read, so an end of "17:45" formats as "05:45
                        // PM".
                        val inputdate: SimpleDateFormat = SimpleDateFormat("HH:mm",
                            Locale.ENGLISH)
                        val outputtime = SimpleDateFormat("hh:mm a")
                        outputtime2 = outputtime.format(inputdate.parse(enddate))
                    } catch (e: Exception) {
                        Log.e("", "" + e.message)
                    }
                    // Whether the start time formatted decides between the formatted pair and the
                    // raw text.
                    if (outputtime1.isNotEmpty()) {
                        date.setText(outputtime1 + " - " + outputtime2)
                    } else {
                        date.setText(startdate + " - " + enddate)
                    }
                } catch (e: Exception) {
                    date.setText(startdate + " - " + enddate)
                }
                // Rows are appended in the order of job.shifts.
                shiftlayout.addView(view)
            }
        } else {
            // No checkbox is shown on this branch, so selectedshiftIds stays empty. The row shows
            // start_date in full, time included, unlike the date-only header.
            selectshifttext!!.text = "Working Days"
            val view = inflater.inflate(R.layout.shiftitemview, null)
            val date = view.findViewById<AppCompatTextView>(R.id.date)
            val cb = view.findViewById<CheckBox>(R.id.shiftcheck)
            cb.visibility = View.GONE
            date.text = opportunityItem.job.start_date
            shiftlayout.addView(view)
            // The day strip is made visible only on this branch.
            shiftlayoutDay.visibility = View.VISIBLE
            // Each weekday with a non-null schedule entry adds one label, always in
            // Monday-to-Sunday order. A null schedule adds no labels, leaving the strip visible
            // but empty.
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.monday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Mon"
                    shiftlayoutDay.addView(view1)
                }
            }
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.tuesday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Tue"
                    shiftlayoutDay.addView(view1)
                }
            }
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.wednesday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Wed"
                    shiftlayoutDay.addView(view1)
                }
            }
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.thursday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Thu"
                    shiftlayoutDay.addView(view1)
                }
            }
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.friday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Fri"
                    shiftlayoutDay.addView(view1)
                }
            }
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.saturday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Sat"
                    shiftlayoutDay.addView(view1)
                }
            }
            if (opportunityItem.job.schedule != null) {
                if (opportunityItem.job.schedule.sunday != null) {
                    val view1 = inflater.inflate(R.layout.sechduledayview, null)
                    val date1 = view1.findViewById<AppCompatTextView>(R.id.dayname)
                    date1.text = "Sun"
                    shiftlayoutDay.addView(view1)
                }

            }
        }
        // Opens a confirmation dialog; no request is made until YES is pressed there.
        notinterested!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                NotinterestedDialog("Are you sure you want to mark this shift not Interested?")

            }
        })
        interested!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The lowercased type decides the bolded word: "temp", in any case, says Shift and
                // any other type says Job. Html.fromHtml renders the bold tag.
                if (opportunityItem.job.type.type.toLowerCase() == "temp") {
                    interestedDialog(Html.fromHtml("Are you sure you want to mark this <b>Shift</b> Interested?"))
                } else {
                    interestedDialog(Html.fromHtml("Are you sure you want to mark this <b>Job</b> Interested?"))

                }
            }
        })

        // Closes the screen without sending anything.
        backbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Asks for an availability window before sending interest for the given shifts. Both times
     * default from the clock, the pickers can change them, and the send button posts the shifts
     * together with the window. The dialog is kept in the field so a successful reply can dismiss
     * it.
     */
    fun opendialog(rootjsonarray: JSONArray) {
        dialog = Dialog(this@OpportunityDeatils)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The user can back out of this dialog, unlike the confirmation dialogs. The width is
        // stretched to the screen and the height wraps its content.
        dialog!!.setCancelable(true)
        dialog!!.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        val from = dialog!!.findViewById<TextView>(R.id.from)
        val to = dialog!!.findViewById<TextView>(R.id.to)
        val sendinterest = dialog!!.findViewById<TextView>(R.id.sendinterest)
        // Prefilled with the current time in 12-hour form in the default locale, for example
        // "02:05 PM".
        from.text = SimpleDateFormat("hh:mm a").format(Date().time)
        val currentdate = Date().time
        // Four hours on: at 10:00 PM the default "to" time reads 02:00 AM, and only the clock time
        // is shown, not the day.
        val fourhoursfuturetime = currentdate + (4 * DateUtils.HOUR_IN_MILLIS)
        to.text = SimpleDateFormat("hh:mm a").format(fourhoursfuturetime)
        // Each tap builds a fresh Calendar at the current moment. The picker therefore opens at
        // now, not at the time shown, and the false argument selects 12-hour mode.
        from.setOnClickListener {
            val calendar = Calendar.getInstance()
            TimePickerDialog(this@OpportunityDeatils, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                from.text = SimpleDateFormat("hh:mm a").format(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }
        to.setOnClickListener {
            val calendar = Calendar.getInstance()
            TimePickerDialog(this@OpportunityDeatils, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                to.text = SimpleDateFormat("hh:mm a").format(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }
        // Requires a network connection before anything else. Both time fields are prefilled when
        // the dialog opens, so the blank checks only stop text that became empty.
        sendinterest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isNetworkAvailable()) {
                    if (from.text.toString().isNullOrBlank()) {
                        iosAlert("Please select from time", this@OpportunityDeatils)
                        return
                    } else if (to.text.toString().isNullOrBlank()) {
                        iosAlert("Please select to time", this@OpportunityDeatils)
                        return
                    }
                    // The progress indicator shown here is hidden by whichever showInterestCall
                    // callback runs.
                    showProgress()
                    val parameters = JSONObject()
                    parameters.put("shifts", rootjsonarray)
                    // Sends the two displayed strings joined by " to ", for example "02:05 PM to
                    // 06:05 PM", with the shift array built in interestedDialog.
                    parameters.put("available_time", from.text.toString() + " to " + to.text.toString())
                    showInterestCall(parameters)
                } else {
                    iosAlert(getString(R.string.netError), this@OpportunityDeatils)
                }
            }
        })
        dialog!!.show()
    }

    /**
     * Posts interest and routes the reply. The org.json body is rebuilt as a Gson JsonObject by
     * round-tripping its string form. The token is reloaded from Paper under "userToken",
     * defaulting to "", cached in FireUtils.USER and sent as "Bearer " plus the token. If
     * RetrofitClientInstance.API is null, the call is null, nothing is sent and neither callback
     * runs.
     */
    fun showInterestCall(parameters: JSONObject) {
        val mJsonParser = JsonParser()
        val mJsonObject = mJsonParser.parse(parameters.toString()) as JsonObject
        FireUtils.USER = Paper.book().read("userToken", "")
        val call = RetrofitClientInstance.API?.interestedopportunity("Bearer " + FireUtils.USER, mJsonObject)
        call?.enqueue(object : Callback<JsonElement> {
            // A transport failure clears the progress indicator and asks the user to try again.
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                hideProgress()
                iosAlert(getString(R.string.pleasetryagain), this@OpportunityDeatils)
            }

            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                // body() is null for non-2xx replies. hideProgress runs first, so every path below
                // leaves the indicator cleared.
                val responseBody = response?.body()
                hideProgress()
                try {

                    // A null body turns into the string "null", which JSONObject rejects. That
                    // moves control to the catch below, where the empty-object fallback shows
                    // "please try again".
                    val mresponse = JSONObject(responseBody.toString())
                    var errorCode = ""
                    // error_code is optional; when it is absent the empty string stays and only
                    // the session-expired check depends on it.
                    try {
                        errorCode = mresponse.getString("error_code")
                    } catch (e: java.lang.Exception) {
                    }
                    // Both success and message are required. If either is missing, getBoolean or
                    // getString throws and the alternate reply shape in the catch is tried.
                    val status = mresponse.getBoolean("success")
                    val message = mresponse.getString("message")
                    // On success the server message is toasted, the time-range dialog is closed if
                    // it was opened, and the activity finishes.
                    if (status) {
                        if (responseBody != null) {
                            Toast.makeText(this@OpportunityDeatils, message, Toast.LENGTH_LONG).show()
                            dialog?.dismiss()
                            finish()
                        } else {
                            iosAlert(message, this@OpportunityDeatils)
                        }
                    } else {
                        // error_code "10" opens the logout dialog with the session-expired text.
                        // Any other failure shows the server's message.
                        if (errorCode.equals("10"))
                            FireUtils.callLogoutDialog(getString(R.string.sessionexpired), this@OpportunityDeatils)
                        else {
                            if (responseBody != null) {
                                iosAlert(message, this@OpportunityDeatils)
                            } else {
                                iosAlert(getString(R.string.pleasetryagain), this@OpportunityDeatils)

                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Alternate reply shape: a "status" of "ok" (any case) counts as success and
                    // closes the screen. Any other value, no status or no body (an HTTP error
                    // status) asks the user to try again.
                    val mstatus = JSONObject(responseBody?.toString() ?: "{}").optString("status")
                    // Uses the same close-down as the main success path: toast, dismiss the time
                    // dialog if any, finish.
                    if (mstatus.toLowerCase() == "ok") {
                        Toast.makeText(
                            this@OpportunityDeatils,
                            "Application send successfully ", Toast.LENGTH_LONG
                        ).show()
                        dialog?.dismiss()
                        finish()
                    } else {
                        iosAlert(getString(R.string.pleasetryagain), this@OpportunityDeatils)

                    }
                }
            }

        })
    }

    /**
     * Posts a not-interested answer and handles the reply the same way showInterestCall does. It
     * uses its own endpoint and the same bearer token read from Paper. Only parameters is sent,
     * and there is no time-range dialog to dismiss here.
     */
    fun notInterestCall(parameters: JSONObject, map: HashMap<String, Any>) {
        val mJsonParser = JsonParser()
        val mJsonObject = mJsonParser.parse(parameters.toString()) as JsonObject
        FireUtils.USER = Paper.book().read("userToken", "")
        val call = RetrofitClientInstance.API?.notInterestedopportunity("Bearer " + FireUtils.USER, mJsonObject)
        call?.enqueue(object : Callback<JsonElement> {
            // A transport failure clears progress and asks the user to try again.
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                hideProgress()
                iosAlert(getString(R.string.pleasetryagain), this@OpportunityDeatils)
            }

            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                val responseBody = response?.body()
                hideProgress()
                try {

                    // A null body fails this parse as in showInterestCall and falls through to the
                    // catch.
                    val mresponse = JSONObject(responseBody.toString())
                    // success is read before error_code here. A missing success goes straight to
                    // the catch, the same outcome as in showInterestCall.
                    val status = mresponse.getBoolean("success")
                    var errorCode = ""
                    try {
                        errorCode = mresponse.getString("error_code")
                    } catch (e: java.lang.Exception) {
                    }
                    val message = mresponse.getString("message")
                    // Success toasts the server message and closes the screen.
                    if (status) {
                        if (responseBody != null) {
                            Toast.makeText(this@OpportunityDeatils, message, Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            iosAlert(message, this@OpportunityDeatils)
                        }
                    } else {
                        // Same session-expired routing on error_code "10" as in showInterestCall.
                        if (errorCode.equals("10"))
                            FireUtils.callLogoutDialog(getString(R.string.sessionexpired), this@OpportunityDeatils)
                        else {
                            if (responseBody != null) {
                                iosAlert(message, this@OpportunityDeatils)
                            } else {
                                iosAlert(getString(R.string.pleasetryagain), this@OpportunityDeatils)

                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Alternate reply shape: "status" equal to "ok" in any case counts as success
                    // and finishes. A missing body or any other status asks the user to try again.
                    val mstatus = JSONObject(responseBody?.toString() ?: "{}").optString("status")
                    if (mstatus.toLowerCase() == "ok") {
                        Toast.makeText(
                            this@OpportunityDeatils,
                            "Application send successfully ", Toast.LENGTH_LONG
                        ).show()
                        finish()
                    } else {
                        iosAlert(getString(R.string.pleasetryagain), this@OpportunityDeatils)

                    }
                }
            }

        })

    }

    /**
     * Confirms interest and then builds the request. YES closes the prompt first. When job_type_id
     * is not "4", the job id is sent at once. Otherwise the checked shifts are gathered, at least
     * one is required, and the flow either posts them directly or goes through opendialog,
     * depending on fromtabbar.
     */
    fun interestedDialog(msg: Spanned) {

        val confirmdialog = Dialog(this@OpportunityDeatils)
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only NO or YES closes it. The logout_dialog layout is reused with its
        // texts replaced.
        confirmdialog.setCancelable(false)
        confirmdialog.setContentView(R.layout.logout_dialog)
        confirmdialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alert = confirmdialog.findViewById<TextView>(R.id.ios_text_logout)
        alert.setText(msg)
        val no = confirmdialog.findViewById<TextView>(R.id.ios_cancel)
        no.setOnClickListener { confirmdialog.dismiss() }
        val yes = confirmdialog.findViewById<TextView>(R.id.ios_logout)
        no.text = "NO"
        yes.text = "YES"
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmdialog.dismiss()

                if (!opportunityItem.job.job_type_id.equals("4")) {
                    showProgress()
                    val parameters = JSONObject()
                    // The non-shift request body carries only job_id.
                    parameters.put("job_id", opportunityItem.job_id)
                    showInterestCall(parameters)

                } else {
                    // Records whether any checked entry was found, since unchecked shifts remain
                    // in the map as false.
                    var hasshiftSelected = false
                    val rootjsonarray = JSONArray()

                    // Only checked entries become {"id": n} objects. With "12" and "15" checked
                    // and "13" unchecked, the array holds ids 12 and 15 in map order. toInt throws
                    // on a non-numeric id, and nothing here catches it.
                    for ((key, value) in selectedshiftIds) {
                        if (value) {
                            hasshiftSelected = true
                            val innerObject = JSONObject()
                            innerObject.put("id", key.toInt())
                            rootjsonarray.put(innerObject)
                        }
                    }
                    // Logs the shift array with an empty tag before it is sent.
                    Log.e("", rootjsonarray.toString())
                    if (hasshiftSelected) {
                        // Coming from the tab bar, shifts are posted with no available_time.
                        // Otherwise opendialog collects a time window and sends it with the same
                        // array.
                        if (fromtabbar) {
                            showProgress()
                            val parameters = JSONObject()
                            parameters.put("shifts", rootjsonarray)
                            showInterestCall(parameters)
                        } else {
                            opendialog(rootjsonarray)
                        }

                    } else {
                        // Nothing is sent when no shift is checked; the confirmation is already
                        // dismissed.
                        iosAlert("Please select at least one shift", this@OpportunityDeatils)
                    }
                }

            }
        })
        confirmdialog.show()

    }

    /**
     * Confirms a not-interested answer. For a job_type_id other than "4", only
     * staff_opportunity_id is sent. For "4", at least one checked shift is required, and the
     * request carries staff_opportunity_id, the shift array under shift_id, job_id and the type
     * text. Unlike the interested flow, no progress indicator is shown before notInterestCall.
     */
    fun NotinterestedDialog(msg: String) {

        val confirmdialog = Dialog(this@OpportunityDeatils)
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmdialog.setCancelable(false)
        confirmdialog.setContentView(R.layout.logout_dialog)
        confirmdialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alert = confirmdialog.findViewById<TextView>(R.id.ios_text_logout)
        alert.setText(msg)
        val no = confirmdialog.findViewById<TextView>(R.id.ios_cancel)
        no.setOnClickListener { confirmdialog.dismiss() }
        val yes = confirmdialog.findViewById<TextView>(R.id.ios_logout)
        no.text = "NO"
        yes.text = "YES"
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmdialog.dismiss()

                // The non-shift case sends only the staff opportunity id, not the job id.
                if (!opportunityItem.job.job_type_id.equals("4")) {
                    val parameters = JSONObject()
                    parameters.put("staff_opportunity_id", opportunityItem!!.id)
                    val map = HashMap<String, Any>()
                    map.put("staff_opportunity_id", opportunityItem!!.id)
                    notInterestCall(parameters, map)

                } else {
                    var hasshiftSelected = false
                    val rootjsonarray = JSONArray()

                    // Same checked-only filter as interestedDialog, producing {"id": n} entries.
                    // The toInt conversion sits outside the try below.
                    for ((key, value) in selectedshiftIds) {
                        if (value) {
                            hasshiftSelected = true
                            val innerObject = JSONObject()
                            innerObject.put("id", key.toInt())

                            rootjsonarray.put(innerObject)
                        }
                    }
                    if (hasshiftSelected) {
                        // Any exception while filling the body or starting the call is swallowed,
                        // and no request is made and no message shown.
                        try {

                            val parameters = JSONObject()
                            parameters.put("staff_opportunity_id", opportunityItem!!.id)
                            // The shift array goes under "shift_id" here, while the interested
                            // request uses "shifts".
                            parameters.put("shift_id", rootjsonarray)
                            parameters.put("job_id", opportunityItem!!.job_id)
                            parameters.put("job_type", opportunityItem!!.job!!.type.type)
                            val map = HashMap<String, Any>()
                            map.put("staff_opportunity_id", opportunityItem!!.id)
                            map.put("shift_id", rootjsonarray)
                            map.put("job_id", opportunityItem!!.job_id)
                            map.put("job_type", opportunityItem!!.job!!.type.type)
                            notInterestCall(parameters, map)
                        } catch (e: Exception) {

                        }

                    } else {
                        // Shown when every shift is unchecked or none was ever touched.
                        iosAlert("Please select at least one shift", this@OpportunityDeatils)
                    }
                }

            }
        })
        confirmdialog.show()

    }

    /**
     * Records one shift's checkbox state. It is an inner class, so it writes straight into the
     * activity's selectedshiftIds, which both dialogs read when building their requests.
     */
    private inner class ShiftCheckedListener(
        var data: OpportinityShiftData,
        var oppurtunityDeatils: OpportunityDeatils,
        var inflater: LayoutInflater
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                // The value is overwritten on every change, so the last toggle wins. Unchecking
                // keeps the key with false, and the request builders skip it.
                selectedshiftIds.put(data.id, true)
            } else {
                selectedshiftIds.put(data.id, false)

            }
        }

    }

}
