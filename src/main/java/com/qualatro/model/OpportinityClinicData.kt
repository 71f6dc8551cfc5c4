/*
 * Carries one clinic's account, location, approval and organization details as a serializable
 * record.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Coordinates, distance and flags stay strings for callers to parse; only shift_premium and rna
 * are Ints. Serializing also needs clinicview and organization to be serializable.
 */
data class OpportinityClinicData(
    val id: String,
    val role_id: String,
    val reference_id: String,
    val class_id: String,
    val card_token_id: String,
    val email: String,
    val username: String,
    val address: String,
    val city: String,
    val province: String,
    val postal_code: String,
    val latitude: String,
    val longitude: String,
    val phone_number: String,
    val activation_token: String,
    val activated: String,
    val approved: String,
    val administrator_id: String,
    val clinic_distance: String,
    val avatar64: String,
    val clinicview: OpportinityClinicViewData,
    val organization: Organisation,
    val shift_premium: Int,
    val rna: Int

) : Serializable
