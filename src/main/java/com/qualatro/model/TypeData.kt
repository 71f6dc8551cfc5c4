/*
 * Serializable record pairing an id with a type string and timestamps.
 */
package com.qualatro.model

import java.io.Serializable

data class TypeData(
    val id: String,
    val type:String,
    val created_at:String,
    val updated_at:String
):Serializable
