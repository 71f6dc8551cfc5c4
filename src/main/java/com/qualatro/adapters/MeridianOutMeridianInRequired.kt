/*
 * Action run by MeridianOutCallback's meridian-in alert button; it does nothing.
 */
package com.qualatro.adapters

object MeridianOutMeridianInRequired : () -> Unit {
    override fun invoke() {}
}
