/*
 * Singleton no-argument function; its invoke body is empty, so calling it changes nothing.
 */
package com.qualatro.adapters

object SelectHourInForMinutesAction : () -> Unit {
    override fun invoke() {

    }
}
