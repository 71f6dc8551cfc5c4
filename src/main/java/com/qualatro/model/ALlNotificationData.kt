/*
 * Holds one notification record; being Serializable, it also needs pivotData to be Serializable at
 * runtime.
 */
package com.qualatro.model

import java.io.Serializable

data class ALlNotificationData(
    val id: String,
    val text: String,
    val type:String,
    val required:String,
    val deleted_at:String,
    val pivot: pivotData
) : Serializable
