/*
 * Holds a clinic's id, role id, name and address, all as strings.
 */
package com.qualatro.model

import java.io.Serializable

data class ClinicData(
    val id: String,
    val role_id: String,
    val clinic_name: String,
    val address:String
) : Serializable
