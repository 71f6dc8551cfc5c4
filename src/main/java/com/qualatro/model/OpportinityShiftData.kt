/*
 * Holds one shift's record as a serializable value object whose fields are all non-null Strings,
 * so callers must parse any numeric, date or flag values themselves.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Data class equality, hashCode and copy cover all twenty-two constructor fields, so two shifts
 * are equal only when every field matches.
 */
data class OpportinityShiftData(
        val id: String,
        val job_id: String,
        val start_date: String,
        val end_date: String,
        val assigned_user_id: String,
        val wage: String,
        val remittance_wage: String,
        val hours: String,
        val start_real: String,
        val end_real: String,
        val input: String,
        val validated: String,
        val paid: String,
        val hospital_rate: String,
        val staff_rate: String,
        val hospital_reason: String,
        val staff_reason: String,
        val wage_change_request: String,
        val urgent: String,
        val marked_by: String,
        val rate_change_accepted: String,
        val marked_short: String
) : Serializable
