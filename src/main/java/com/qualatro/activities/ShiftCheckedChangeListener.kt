/*
 * Records in the details screen's selectedshiftIds map whether a shift's checkbox is ticked, keyed
 * by shift id. Unticking stores false rather than removing the entry.
 */
package com.qualatro.activities

import android.view.LayoutInflater
import android.widget.CompoundButton

import com.qualatro.model.OpportinityShiftData

import kotlin.jvm.internal.Ref

class ShiftCheckedChangeListener (private val shift: OpportinityShiftData, private val deatils: OpportunityDeatils, private val linf: Ref.ObjectRef<LayoutInflater?>) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            deatils.selectedshiftIds[shift.id] = true
        } else {
            deatils.selectedshiftIds[shift.id] = false
        }
    }
}
