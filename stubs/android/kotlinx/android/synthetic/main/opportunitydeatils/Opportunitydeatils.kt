// Stand-in for the view properties that the retired kotlin-android-extensions plugin generated
// from layout opportunitydeatils: each property looks its view up by id in the activity.
package kotlinx.android.synthetic.main.opportunitydeatils

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qualatro.R

/**
 * Every property calls findViewById on each read, unlike the kotlin-android-extensions plugin,
 * which kept found views in a per-activity cache. So each read searches the view tree again.
 */
val Activity.postionValue: TextView get() = findViewById(R.id.postionValue)
val Activity.jobtypeValue: TextView get() = findViewById(R.id.jobtypeValue)
val Activity.dateValue: TextView get() = findViewById(R.id.dateValue)
val Activity.locationValue: TextView get() = findViewById(R.id.locationValue)
val Activity.NameValue: TextView get() = findViewById(R.id.NameValue)
val Activity.addressValue: TextView get() = findViewById(R.id.addressValue)
val Activity.emailValue: TextView get() = findViewById(R.id.emailValue)
val Activity.phoneValue: TextView get() = findViewById(R.id.phoneValue)
val Activity.websiteValue: TextView get() = findViewById(R.id.websiteValue)
val Activity.officespecializinginValue: TextView get() = findViewById(R.id.officespecializinginValue)
val Activity.timeValue: TextView get() = findViewById(R.id.timeValue)
val Activity.digitalx_rayvalue: TextView get() = findViewById(R.id.digitalx_rayvalue)
val Activity.first_dental_visit_value: TextView get() = findViewById(R.id.first_dental_visit_value)
val Activity.transportationvalue: TextView get() = findViewById(R.id.transportationvalue)
val Activity.paperlessvalue: TextView get() = findViewById(R.id.paperlessvalue)
val Activity.parkingonsitevalue: TextView get() = findViewById(R.id.parkingonsitevalue)
val Activity.softwarevalue: TextView get() = findViewById(R.id.softwarevalue)
val Activity.languagevalue: TextView get() = findViewById(R.id.languagevalue)
val Activity.owneroperatedvalue: TextView get() = findViewById(R.id.owneroperatedvalue)
val Activity.officeareavalue: TextView get() = findViewById(R.id.officeareavalue)
val Activity.special_requirementvalue: TextView get() = findViewById(R.id.special_requirementvalue)
val Activity.new_patient_exam_value: TextView get() = findViewById(R.id.new_patient_exam_value)
val Activity.complete_oral_exam_value: TextView get() = findViewById(R.id.complete_oral_exam_value)
val Activity.recall_exam_value: TextView get() = findViewById(R.id.recall_exam_value)
val Activity.periodontal_exam_value: TextView get() = findViewById(R.id.periodontal_exam_value)
val Activity.perioprobing_value: TextView get() = findViewById(R.id.perioprobing_value)
val Activity.perioprobing_re_evalvalue: TextView get() = findViewById(R.id.perioprobing_re_evalvalue)
val Activity.anterior_value: TextView get() = findViewById(R.id.anterior_value)
val Activity.bitewing_value: TextView get() = findViewById(R.id.bitewing_value)
val Activity.complete_series_xray_one: TextView get() = findViewById(R.id.complete_series_xray_one)
val Activity.complete_series_xray_two: TextView get() = findViewById(R.id.complete_series_xray_two)
val Activity.endopavalue: TextView get() = findViewById(R.id.endopavalue)
val Activity.implantvalue: TextView get() = findViewById(R.id.implantvalue)
val Activity.occlusal_value: TextView get() = findViewById(R.id.occlusal_value)
val Activity.panxray_value: TextView get() = findViewById(R.id.panxray_value)
val Activity.polish_value: TextView get() = findViewById(R.id.polish_value)
val Activity.fluoride_kids_value: TextView get() = findViewById(R.id.fluoride_kids_value)
val Activity.fluoride_adults_value: TextView get() = findViewById(R.id.fluoride_adults_value)
val Activity.desensitization_value: TextView get() = findViewById(R.id.desensitization_value)
val Activity.irrigation_value: TextView get() = findViewById(R.id.irrigation_value)
val Activity.selectshifttext: TextView get() = findViewById(R.id.selectshifttext)
val Activity.shiftlayout: LinearLayout get() = findViewById(R.id.shiftlayout)
val Activity.shiftlayoutDay: LinearLayout get() = findViewById(R.id.shiftlayoutDay)
val Activity.notinterested: View get() = findViewById(R.id.notinterested)
val Activity.interested: View get() = findViewById(R.id.interested)
val Activity.backbtn: View get() = findViewById(R.id.backbtn)
