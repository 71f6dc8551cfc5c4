/*
 * Has the same fields as InProgressShift, but data holds one InvoiceDataModelValue instead of a
 * list.
 */
package com.qualatro.model

import java.io.Serializable

data class InvoiceData(
    val error_code: String,
    val success: Boolean,
    val message: String,
    val helpContent: HelpContent?,
    val data: InvoiceDataModelValue,
) : Serializable
