/*
 * Holds one named address tied to a user id.
 */
package com.qualatro.model

import java.io.Serializable

data class LocationData(
        val id:String,
        val  user_id:String,
        val  name:String,
        val address:String
) : Serializable
