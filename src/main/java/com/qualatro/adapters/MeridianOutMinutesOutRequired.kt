/*
 * Action run by MeridianOutCallback's minutes-out alert button; it does nothing.
 */
package com.qualatro.adapters

object MeridianOutMinutesOutRequired : () -> Unit {
    override fun invoke() {}
}
