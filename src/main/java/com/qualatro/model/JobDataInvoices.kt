/*
 * Holds one job's record with ids, dates, flag fields and its clinic.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Dates and flags such as urgent are raw strings, so callers must parse or compare them
 * themselves.
 */
data class JobDataInvoices(
        val id:String,
        val  position_id:String,
        val  start_date: String,
        val  end_date: String,
        val  assigned_user_id:String,
        val  job_type_id:String,
        val  clinic_id: String,
        val  office_id:String,
        val  notifications_sent:String,
        val  job_board:String,
        val  urgent:String,
        val  power_user:String,
        val clinic: ClinicDataInvoices
) : Serializable
