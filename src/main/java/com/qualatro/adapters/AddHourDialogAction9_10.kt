/*
 * Singleton action of type () -> Unit; invoking it does nothing whatsoever.
 */
package com.qualatro.adapters

object AddHourDialogAction9_10 : () -> Unit {
    override fun invoke() {}
}
