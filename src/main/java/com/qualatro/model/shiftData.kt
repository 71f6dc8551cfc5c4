/*
 * Holds one shift record, with every scalar field kept as a String, plus nested job and
 * assigned-staff objects.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Java serialization of a shiftData works only if JobDataInvoices and assigned_staffData are
 * Serializable too. Data-class equality and copy cover every constructor field, nested objects
 * included.
 */
data class shiftData(
    val id: String,
    val job_id: String,
    val assigned_user_id: String,
    val start_date: String,
    val end_date: String,
    val wage: String,
    val remittance_wage: String,
    val break_time: String,
    val hours: String,
    val start_real: String,
    val end_real: String,
    val input: String,
    val validated: String,
    val if_covid: String,
    val hospital_rate: String,
    val paid: String,
    val staff_rate: String,
    val hospital_reason: String,
    val staff_reason: String,
    val wage_change_request: String,
    val rate_change_accepted: String,
    val marked_short: String,
    val urgent: String,
    val marked_by: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: String,
    val job: JobDataInvoices,
    val assigned_staff: assigned_staffData

) : Serializable
