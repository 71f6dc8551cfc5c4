/*
 * Invoice record that keeps every value as a string and nests its shift as shiftData, so Java
 * serialization of it needs shiftData to be serializable too.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Only paid, paid_via, cheque_status, log and payment_date are var; the rest stay fixed once
 * built.
 */
data class all_invoicesData(
    val id: String,
    val amount: String,
    val created_at: String,
    val updated_at: String,
    var paid: String,
    val shift_id: String,
    val job_id: String,
    val type: String,
    val start_date: String,
    val end_date: String,
    val qb_id: String,
    val cut_percent: String,
    val administrator_charge: String,
    var paid_via: String,
    var cheque_status: String,
    var log: String,
    var payment_date: String,
    val clinic_address: String,
    val staff_address: String,
    val shift: shiftData): Serializable {

}
