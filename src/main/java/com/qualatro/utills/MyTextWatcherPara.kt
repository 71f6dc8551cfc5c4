package com.qualatro.utills

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Hands afterTextChanged to callback. The watcher is taken off view while callback runs, so text
 * that callback sets on view does not call it again.
 */
class MyTextWatcherPara(private val view: EditText, private val callback: AfterDone) : TextWatcher {

    interface AfterDone {
        fun afterTextChanged(editable: Editable)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        // Removed first, so changes that callback makes to view's text do not re-enter this
        // method.
        view.removeTextChangedListener(this)
        callback.afterTextChanged(editable)
        // Added back last, so its order among other watchers on view may change.
        view.addTextChangedListener(this)
    }
}
