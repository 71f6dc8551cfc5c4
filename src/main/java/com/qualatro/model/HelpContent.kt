/*
 * Wraps one content string, carried as optional helpContent by InProgressShift and InvoiceData.
 */
package com.qualatro.model

import java.io.Serializable

data class HelpContent(
    val content: String
) : Serializable
