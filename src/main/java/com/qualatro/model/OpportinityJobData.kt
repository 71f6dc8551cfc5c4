/*
 * Describes one job: id strings, dates kept as strings, its shifts and nested clinic, position,
 * type, location and value objects.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Java serialization succeeds only if every nested type is Serializable too.
 */
data class OpportinityJobData(
    val id: String,
    val position_id: String,
    val start_date: String,
    val end_date: String,
    val assigned_user_id: String,
    val job_type_id: String,
    val clinic_id:String,
    val shifts: ArrayList<OpportinityShiftData>,
    val note_staff_request: note_staff_requestData,
    val schedule: scheduleData,
    val clinic: OpportinityClinicData,
    val position: PositionData,
    val type: TypeData,
    val location: OpportinityLocationData,
    val value: OpportinityvalueData
): Serializable
