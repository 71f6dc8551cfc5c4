/*
 * Holds one job, linking its ids to clinic, position, type and location details.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Java serialization also requires every nested object to be serializable.
 */
data class JobData(
        val id:String,
        val  position_id:String,
        val clinic:ClinicData,
        val position: PositionData,
        val type: TypeData,
        val location: LocationData
) : Serializable
