/*
 * Pairs a required name with a color that may be null.
 */
package com.qualatro.model

import java.io.Serializable

data class Organisation
(
        val name: String,
        val color: String?
)
    : Serializable
