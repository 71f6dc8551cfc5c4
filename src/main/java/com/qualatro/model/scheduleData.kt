/*
 * Holds a job's weekly schedule, one string per weekday, as a serializable value.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * All nine fields are non-null strings.
 */
data class scheduleData(val job_id : String, val id : String,
                        val monday : String, val tuesday : String,
                        val wednesday : String, val thursday : String,
                        val friday : String, val saturday : String,
                        val sunday : String):Serializable {

}
