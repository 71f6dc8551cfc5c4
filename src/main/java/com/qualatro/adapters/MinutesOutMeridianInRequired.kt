/*
 * One shared no-argument function object whose invocation has no effect.
 */
package com.qualatro.adapters

object MinutesOutMeridianInRequired : () -> Unit {
    override fun invoke() {}
}
