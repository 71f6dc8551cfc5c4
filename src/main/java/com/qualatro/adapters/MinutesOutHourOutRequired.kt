/*
 * Action run by MinutesOutCallback's hour-out alert button; it does nothing.
 */
package com.qualatro.adapters

object MinutesOutHourOutRequired : () -> Unit {
    override fun invoke() {}
}
