/*
 * Holds one page of notifications with its paging numbers and links as strings.
 */
package com.qualatro.model

import java.io.Serializable

/**
 * Serializing it also requires each list element to be serializable.
 */
data class NotificationdataModel(
    val current_page: String,
    val from: String,
    val last_page: String,
    val next_page_url: String,
    val path: String,
    var per_page: String,
    var prev_page_url: String,
    var to: String,
    var total: String,
    var all_notifications :  ArrayList<ALlNotificationData>
) : Serializable
