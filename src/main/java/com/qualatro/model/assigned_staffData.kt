/*
 * Holds one staff record as plain string fields, including location coordinates and account status
 * values, plus a list of value_invoiceData entries; implementing Serializable lets an instance go
 * through Java serialization.
 */
package com.qualatro.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Every field except values is a read-only String, so numbers such as latitude stay text for
 * callers to parse; values is a var, so the whole list can be replaced later, and equals and
 * hashCode include it.
 */
data class assigned_staffData(val id: String,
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
                              var values: ArrayList<value_invoiceData>) : Serializable
