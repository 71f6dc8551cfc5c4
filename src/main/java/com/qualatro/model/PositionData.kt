/*
 * Serializable value with four non-null Strings: id, position, creation and update values.
 */
package com.qualatro.model

import java.io.Serializable

data class PositionData
(
        val id: String,
        val position: String,
        val created_at: String,
        val updated_at: String
)
    : Serializable
