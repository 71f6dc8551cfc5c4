/*
 * A shared function object with no arguments; calling it does nothing.
 */
package com.qualatro.adapters

object MinutesOutMinutesInRequired : () -> Unit {
    override fun invoke() {}
}
