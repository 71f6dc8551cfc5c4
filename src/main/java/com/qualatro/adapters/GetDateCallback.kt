/*
 * Singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.qualatro.adapters

object GetDateCallback: () -> Unit {
    override fun invoke() {
    }
}
