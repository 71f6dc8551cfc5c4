/*
 * Groups error code, success flag, message, optional help content, and a list of dataModel
 * entries.
 */
package com.qualatro.model

import java.io.Serializable

data class InProgressShift(
    val error_code: String,
    val success: Boolean,
    val message: String,
    val helpContent: HelpContent?,
    val data: ArrayList<dataModel>,
) : Serializable
