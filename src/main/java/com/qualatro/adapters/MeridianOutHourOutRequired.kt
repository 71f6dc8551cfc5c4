/*
 * Action run by MeridianOutCallback's hour-out alert button; it does nothing.
 */
package com.qualatro.adapters

object MeridianOutHourOutRequired : () -> Unit {
    override fun invoke() {}
}
