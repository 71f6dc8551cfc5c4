/*
 * App-wide singleton for session and notification helpers, backed by Paper storage. It stores the
 * device token under the key held in TOKEN. It sends that token to the backend, using the saved
 * "userToken" as a bearer credential, and it shows toasts. It also shows a logout dialog that
 * clears the session and restarts at Login. The yesCall flag is state shared across calls: it lets
 * only one logout dialog be open at a time, and only the dialog's OK button clears it.
 */
package com.qualatro.utills

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.activities.Login
import com.google.gson.JsonElement
import io.paperdb.Paper
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FireUtils {
    private const val USER_ID = "USER_ID"
    /**
     * Used as the Paper key, so changing it moves where deviceToken reads and writes.
     */
    var TOKEN: String = "TOKEN"
    private const val lognitude = "-74.007230"
    private const val latitude = "40.713050"
    private const val filtervalue = "filtervalue"
    var selectedOpportunity: String = ""
    /**
     * Nullable, but callLogoutDialog unwraps it with !!, so it must never be set to null.
     */
    var yesCall: Boolean? =false
    var USER: String? = ""
    /**
     * Read from storage on every access, and gives "" when no token has been written.
     */
    val deviceToken: String
        get() = Paper.book().read(TOKEN, "")

    fun setDeviceToken(value: String) {
        Paper.book().write(TOKEN, value)
    }

    /**
     * The request is sent asynchronously, and its result is only logged, with no retry. Nothing is
     * sent when no user token is saved or when getAPI() returns null.
     */
    fun registerDeviceTokenCurrentUser(hashMap: HashMap<String, String>) {
        // Also overwrites the public USER field as a side effect.
        USER = Paper.book().read("userToken","")
        if (!USER.isNullOrEmpty()) {
            val saveTokenCall = RetrofitClientInstance.getAPI()?.saveDeviceToken("Bearer $USER", hashMap)
            saveTokenCall?.enqueue(object : Callback<JsonElement> {
                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    Log.e("", "" + t)
                }

                override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                    Log.e("", "" + response)
                }
            })
        }
    }


    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    /**
     * context must be an Activity, because the OK handler casts it in order to finish it.
     */
    fun callLogoutDialog(message: String, context: Context) {
        // While a dialog is showing, further calls return without doing anything, which stops
        // repeated logout triggers from stacking dialogs.
        if (!yesCall!!) {
            yesCall = true
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.ios_dialog)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setTitle("Title...")
            // Cannot be cancelled, so OK is the only way out, and it is also the only place that
            // resets yesCall.
            dialog.setCancelable(false)


            // set values for custom dialog components - text and button
            val okButton = dialog.findViewById<TextView>(R.id.ios_ok)
            val text = dialog.findViewById<TextView>(R.id.ios_text)
            text.setText(message)
            okButton.setOnClickListener {
                yesCall = false
                dialog.dismiss()
                // Removing the user token also makes later token registrations skip the network
                // call until the next login.
                Paper.book().delete("userToken")
                val intent = Intent(context, Login::class.java)
                // Together these clear the back stack, so Login becomes the only activity and Back
                // cannot return to the logged-out screens.
                intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                (context as Activity).finish()
            }
            dialog.show()
        }
    }

}
