/*
 * Shows the reason label and input when the rating falls below 3 and hides both otherwise, whether
 * or not the user made the change.
 */
package com.qualatro.adapters

import android.view.View
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

class RatingChangedListener(
    private val atvReason: AppCompatTextView,
    private val aetReason: AppCompatEditText
) : RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // The comparison is strict: a rating of 2.5 shows the reason views, while 3.0 hides them.
        if (rating < 3) {
            atvReason.visibility = View.VISIBLE
            aetReason.visibility = View.VISIBLE
        } else {
            atvReason.visibility = View.GONE
            aetReason.visibility = View.GONE
        }
    }
}
