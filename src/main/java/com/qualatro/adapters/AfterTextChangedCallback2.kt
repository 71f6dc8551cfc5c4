/*
 * Holds an empty lambda that takes no arguments and does nothing.
 */
package com.qualatro.adapters

internal val AfterTextChangedCallback2 = {}
