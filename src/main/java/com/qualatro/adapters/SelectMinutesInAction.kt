/*
 * Singleton no-argument function; its invoke body is empty, so calling it changes nothing.
 */
package com.qualatro.adapters

object SelectMinutesInAction : () -> Unit {
    override fun invoke() {

    }
}
