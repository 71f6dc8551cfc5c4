/*
 * Holds one clinic's profile, address, settings and service flags, every one kept as a non-null
 * String, together with a mutable list of value_invoiceData entries. Implementing Serializable
 * lets the whole record, list included, go through Java serialization, which succeeds only if
 * value_invoiceData is Serializable too.
 */
package com.qualatro.model

import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, equals, hashCode, toString and copy use every constructor property, values
 * included. So replacing or changing the list alters equality and the hash. copy() reuses the same
 * ArrayList, so a change through one copy shows in the other.
 */
data class ClinicDataInvoices(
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
    val administrator_id: String,
    val deleted_at: String,
    val created_at: String,
    val updated_at: String,
    val avatar64: String,
    val avatar: String,
    val association: String,
    val language: String,
    val clinic_name: String,
    val services: String,
    val paperless: String,
    val parking: String,
    val software: String,
    val dna_anteriorpa_interval: String,
    val dna_endopa_interval: String,
    val digitalXRay: String,
    val transportation: String,
    val member_type: String,
    val payment: String,
    val dna_perio_exam: String,
    val dna_recall_exams: String,
    val dna_patient_exams: String,
    val dna_xray_10: String,
    val dna_perio_rewel: String,
    val dna_xray_14: String,
    val dna_bitewing_xray: String,
    val dna_imation: String,
    val dna_desens: String,
    val dna_flouride2: String,
    val dna_flouride1: String,
    val dna_polish: String,
    val dna_pan_xray: String,
    val dna_implant: String,
    val dna_occlosal: String,
    val dna_first_dental: String,
    val dna_complete_oral: String,
    val dna_perio_probing: String,
    val otherService: String,
    val otherSoftware: String,
    val discovery_method: String,
    val specialRequirement: String,
    val cellphone: String,

    var values: ArrayList<value_invoiceData>,
): Serializable
