/*
 * Shared singleton () -> Unit callback that performs no work.
 */
package com.qualatro.adapters

internal object AddhourDialogNoOp5 : () -> Unit {
    /**
     * Returns Unit immediately, so repeated calls are harmless.
     */
    override fun invoke() {
        // no-op callback
    }
}
