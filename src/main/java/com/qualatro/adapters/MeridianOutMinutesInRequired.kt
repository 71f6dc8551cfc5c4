/*
 * Action run by MeridianOutCallback's minutes-in alert button; it does nothing.
 */
package com.qualatro.adapters

object MeridianOutMinutesInRequired : () -> Unit {
    override fun invoke() {}
}
