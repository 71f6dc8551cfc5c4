package com.qualatro.utills

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the whole resulting text is a whole number from min to max. Text that
 * is not a number is refused, except that the field may be emptied.
 */
class InputFilterMinMax(min: String, max: String) : InputFilter {
    /**
     * Throws NumberFormatException at construction if either bound is not a whole number.
     */
    private val min: Int = min.toInt()
    private val max: Int = max.toInt()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The text the field would hold once this edit is applied.
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        if (result.isEmpty()) return null
        // toIntOrNull also refuses numbers beyond Int range, e.g. "99999999999".
        val value = result.toIntOrNull()
        // null keeps the edit as typed. Handing back the replaced part of dest undoes the edit,
        // deletions included.
        return if (value != null && value in min..max) null else dest.subSequence(dstart, dend)
    }
}
