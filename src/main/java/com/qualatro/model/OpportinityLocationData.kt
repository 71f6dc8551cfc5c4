/*
 * Holds one location record as sixteen read-only strings and implements Serializable so instances
 * can go through Java object serialization.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * As a data class, equals and hashCode compare every field, not just id; latitude and longitude
 * stay strings and need parsing before numeric use.
 */
data class OpportinityLocationData(
    val id: String,
    val user_id: String,
    val name: String,
    val address: String,
    val street: String,
    val city: String,
    val postal_code: String,
    val province: String,
    val email: String,
    val phone: String,
    val fax: String,
    val website: String,
    val owner_operated: String,
    val area: String,
    val latitude: String,
    val longitude: String
): Serializable
