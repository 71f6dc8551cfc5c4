/*
 * Bundles an error code, success flag, message, nested data payload and nullable help content.
 */
package com.qualatro.model

import java.io.Serializable

data class OpportinityData(
    val error_code: String,
    val success: Boolean,
    val message: String,
    val data: OpportinitydataModel,
    val helpContent: HelpContent?

    ): Serializable
