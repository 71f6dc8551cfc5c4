/*
 * Action run by MeridianInCallback's hour-in alert button; it does nothing.
 */
package com.qualatro.adapters

object MeridianInHourInRequired : () -> Unit {
    override fun invoke() {}
}
