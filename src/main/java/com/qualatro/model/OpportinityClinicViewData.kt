/*
 * Holds a clinic's id, email and name as a serializable value.
 */
package com.qualatro.model

import java.io.Serializable

data class OpportinityClinicViewData(
    val id: String,
    val email:String,
    val name: String
):Serializable
