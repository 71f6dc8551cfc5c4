/*
 * Wraps a notification response with status fields, nullable helpContent and a non-null data
 * payload.
 */
package com.qualatro.model

import java.io.Serializable

data class NotificationListData(
        val error_code :String,
        val success :Boolean,
        val message:String,
        val helpContent: HelpContent?,
        val data : NotificationdataModel
):Serializable
