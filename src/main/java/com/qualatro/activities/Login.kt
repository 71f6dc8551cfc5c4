/*
 * Signs the user in: the button checks the fields and connectivity, then login posts email and
 * password and, on a successful reply, stores the token and branding in Paper, registers the
 * device token if one is known and replaces the task with MainScreen. Each callback hides the
 * progress dialog first, then ends in either the next screen or an alert.
 */
package com.qualatro.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.R
import com.qualatro.utills.FireUtils
import com.google.gson.JsonElement

import io.paperdb.Paper

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Signs the user in and stores the session token and the organisation's branding.
 */
class Login : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        findViewById<Button>(R.id.login_button).setOnClickListener {
            // The email is trimmed and the password is not, so spaces in a password count.
            val email = findViewById<EditText>(R.id.login_email).text.toString().trim()
            val password = findViewById<EditText>(R.id.login_password).text.toString()
            // Empty input and a missing network are refused here, before any request is made.
            if (email.isEmpty() || password.isEmpty()) {
                iosAlert("Please enter your email and password.", this)
            } else if (!isNetworkAvailable()) {
                iosAlert(getString(R.string.netError), this)
            } else {
                login(email, password)
            }
        }
    }

    private fun login(email: String, password: String) {
        val map = HashMap<String, String>()
        map["email"] = email
        map["password"] = password
        showProgress()
        // The client posts callbacks to the main looper, so views and dialogs can be touched
        // inside them.
        RetrofitClientInstance.API?.login(map)?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                hideProgress()
                try {
                    // The Gson body is re-parsed from its text; a null body becomes the text
                    // "null", which fails to parse and lands in the catch.
                    val json = JSONObject(response.body().toString())
                    if (json.getBoolean("success")) {
                        val data = json.getJSONObject("data")
                        Paper.book().write("userToken", data.getString("token"))
                        Paper.book().write("organisationName", data.getString("organisationName"))
                        Paper.book().write("organisationColor", data.getString("organisationColor"))
                        // The push token is sent only when FireUtils already holds one.
                        if (FireUtils.deviceToken.isNotEmpty()) {
                            val tokenMap = HashMap<String, String>()
                            tokenMap["token"] = FireUtils.deviceToken
                            tokenMap["platform"] = "1"
                            FireUtils.registerDeviceTokenCurrentUser(tokenMap)
                        }
                        val intent = Intent(this@Login, MainScreen::class.java)
                        // Clearing the task takes Intro and Login off the back stack.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        // With success false, the server's own message is shown.
                        iosAlert(json.getString("message"), this@Login)
                    }
                } catch (e: Exception) {
                    // Missing keys or a malformed body fall back to the generic retry alert.
                    iosAlert(getString(R.string.pleasetryagain), this@Login)
                }
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideProgress()
                iosAlert(getString(R.string.pleasetryagain), this@Login)
            }
        })
    }
}
