/*
 * Serializable record pairing a string value with a user, a property and string timestamps.
 */
package com.qualatro.model

import java.io.Serializable

data class value_invoiceData(
        val id: String,
        val user_id: String,
        val property_id: String,
        val value: String,
        val created_at: String,
        val updated_at: String
): Serializable
