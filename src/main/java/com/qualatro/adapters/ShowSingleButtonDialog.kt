package com.qualatro.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView

import com.qualatro.R

import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows a one button dialog
 * @param context is the context of the activity you call it in
 * @param msg is the message of the dialog
 * @param button1Text is the text on the button
 * @param button1Click is the function to process after clicking on the button, dismiss is already included
 */
fun singleButtonDialog(
    context: Context,
    msg: String,
    button1Text: String,
    button1Click: () -> Unit,
) {
    // the dialog is built inside a coroutine on the main thread
    CoroutineScope(Dispatchers.Main).launch {
        // Launched on Dispatchers.Main, so callers on any thread return before the dialog is
        // shown.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps cannot close it; only the button dismisses it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.single_button_dialog)
        // Throws NullPointerException if the dialog has no window.
        Objects.requireNonNull<Window>(dialog.window)
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val textView: TextView = dialog.findViewById<TextView>(R.id.ios_text)
        textView.text = msg

        val button1 = dialog.findViewById<TextView>(R.id.ios_ok)
        button1.text = button1Text
        // The callback runs before dismiss, so if it throws, the dialog stays open.
        button1.setOnClickListener {
            button1Click()
            dialog.dismiss()
        }

        dialog.show()
    }
}
