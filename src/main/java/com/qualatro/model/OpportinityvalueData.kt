/*
 * Holds one immutable record of profile, offer-count, job-preference, clinic and dna_ settings,
 * with every value kept as a non-null String, so counts and flags must be parsed by callers. As a
 * data class it derives equals, hashCode, toString, copy and componentN from all constructor
 * properties, and Serializable lets whole instances pass through Java serialization.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * All parameters are Strings with no defaults, so arguments passed by position in the wrong order
 * still compile. No serialVersionUID is declared, so the JVM derives one from the class shape, and
 * adding, removing or renaming a field breaks reading older serialized instances.
 */
data  class OpportinityvalueData (

	val first_name: String,
	val last_name: String,
	val cellphone: String,
	val hide_profile: String,
	val offers_accepted: String,
	val offers_given: String,
	val offers_rejected: String,
	val association: String,
	val discovery_method: String,
	val language: String,

	val gender: String,
	val experience: String,
	val job_type: String,
	val travel_distance: String,

	val clinic_name: String,
	val services: String,
	val paperless: String,
	val parking: String,
	val software: String,

	val dna_coe_interval: String,
	val dna_bw_interval: String,
	val dna_anteriorpa_interval: String,
	val dna_endopa_interval: String,
	val dna_polish_interval: String,
	val dna_sealants_permanent: String,
	val dna_sealants_primary: String,
	val dna_fluoride_interval: String,
	val dna_fluoride_adults: String,
	val dna_probe_interval: String,
	val member_type: String,
	val payment: String,
	val otherService: String,
	val otherSoftware: String,
	val digitalXRay: String,
	val transportation: String,
	val otherParking: String,
	val specialRequirement: String,
	val dna_perio_exam: String,
	val dna_perio_rewel: String,
	val dna_recall_exams: String,
	val dna_xray_10: String,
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
	val dna_patient_exams: String,
	val dna_first_dental: String,
	val dna_complete_oral: String,
	val dna_perio_probing: String
) : Serializable
