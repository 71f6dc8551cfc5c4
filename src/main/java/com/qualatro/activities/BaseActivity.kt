/*
 * Gives every screen a connectivity check, one progress dialog at a time and a dismissible message
 * dialog. showProgress and hideProgress share progressDialog, so they are paired around each
 * request.
 */
package com.qualatro.activities

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.qualatro.R
import com.qualatro.utills.setLoaderBackground

/**
 * What every screen shares: the network check, the progress dialog and the one-button alert.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * The dialog showProgress last showed; null when none is up, which lets hideProgress run when
     * nothing shows.
     */
    private var progressDialog: Dialog? = null

    /**
     * False when there is no active network at all, or when it exists but is not connected.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * A non-cancelable dialog with the organisation's loader; a second call while it shows does
     * nothing.
     */
    fun showProgress() {
        if (progressDialog?.isShowing == true) return
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.progress_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        setLoaderBackground(dialog.findViewById<ImageView>(R.id.loader))
        dialog.show()
        // Stored only after show, so the isShowing check sees it on the next call.
        progressDialog = dialog
    }

    /**
     * Forgets the dialog so the next showProgress builds a new one.
     */
    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Builds a new dialog on the given context each call; two calls stack two dialogs.
     */
    fun iosAlert(message: String, context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.ios_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.ios_text).text = message
        dialog.findViewById<TextView>(R.id.ios_ok).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
