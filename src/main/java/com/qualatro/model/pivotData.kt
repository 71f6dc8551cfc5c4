/*
 * Holds one record linking a user, a notification and a job, all in serializable string fields.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Only text may be null; every other field is required at construction.
 */
data class pivotData(val user_id : String, val notifications_id: String, val parameter : String,
                     val viewed : String, val created_at : String,
                     val text : String?, val updated_at : String, val id : String, val job_id : String ):Serializable {

}
