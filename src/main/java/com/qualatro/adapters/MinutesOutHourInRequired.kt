/*
 * A single shared function object taking no arguments; invoking it does nothing.
 */
package com.qualatro.adapters

object MinutesOutHourInRequired : () -> Unit {
    override fun invoke() {}
}
