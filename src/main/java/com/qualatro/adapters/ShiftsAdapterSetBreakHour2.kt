/*
 * A singleton with no-argument invoke, whose body does nothing when called.
 */
package com.qualatro.adapters

object ShiftsAdapterSetBreakHour2: () -> Unit {
    override fun invoke() {

    }
}
