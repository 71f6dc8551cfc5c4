/*
 * Links a user and job id to the nested job, with interest and arrival-note strings.
 */
package com.qualatro.model

import java.io.Serializable

data class OpportinityJobsData(
    val id: String,
    val job_id: String,
    val user_id: String,
    val interested: String,
    val job: OpportinityJobData,
    val arrive_note: String
): Serializable
