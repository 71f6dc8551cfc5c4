/*
 * Holds one record tied to a job_id, with date, wage, time and rate fields kept as strings and the
 * related JobData nested inside.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Fields id through wage, and job, are fixed at construction, while the rest are var and can be
 * set afterwards; serializing an instance also serializes job.
 */
data class dataModel(val id: String,
                     val job_id: String,
                     val start_date: String,
                     val end_date: String,
                     val wage: String,
                     var marked_short: String,
                     var input: String,
                     var validated: String,
                     var break_time: String,
                     var hours : String,
                     var start_real : String,
                     var end_real : String,
                     var hospital_rate : String,
                     var hospital_reason : String,
                     val job: JobData) : Serializable
