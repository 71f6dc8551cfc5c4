// Stand-in for the MaterialEditText library, covering only what this app calls: it is a plain
// AppCompatEditText plus setFloatingLabelTextColor, with text typed non-null as the library has it.
package com.rengwuxian.materialedittext

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The library's own XML attributes have no effect in this stub.
 */
open class MaterialEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // AppCompatEditText marks getText nullable; the library's base class did not, and callers
    // use text without a null check. An EditText always holds an Editable once built.
    override fun getText(): Editable = super.getText()!!

    private var floatingLabelTextColor: Int = 0

    /** This stand-in draws no floating label, so the colour is only kept. */
    fun setFloatingLabelTextColor(color: Int) {
        floatingLabelTextColor = color
    }
}
