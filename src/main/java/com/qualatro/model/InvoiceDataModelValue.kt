/*
 * Holds paging values, all as strings, plus an all_invoices list.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Only the last five properties are var and can be reassigned.
 */
data class InvoiceDataModelValue(
    val current_page: String,
    val from: String,
    val last_page: String,
    val next_page_url: String,
    val path: String,
    var per_page: String,
    var prev_page_url: String,
    var to: String,
    var total: String,
    var all_invoices: ArrayList<all_invoicesData>,
) : Serializable
