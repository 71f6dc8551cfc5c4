/*
 * Holds one staff note's text, identifiers and type as a serializable value.
 */
package com.qualatro.model

import java.io.Serializable

data class note_staff_requestData(val text : String, val id: String, val admin_id: String, val type: String):Serializable {
}
