/*
 * Shows the splash layout for three seconds, then opens Intro when no user token is stored and
 * MainScreen otherwise. It closes itself so that back does not return to it.
 */
package com.qualatro.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.qualatro.R
import com.qualatro.utills.FireUtils

import io.paperdb.Paper

class Splash : BaseActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        // Both values are reset on every creation of this screen, before the routing delay begins.
        Paper.book().write("read19", "0")
        FireUtils.yesCall = false

        handler.postDelayed({
            // The token is read inside the delayed step, so whatever is stored when the three
            // seconds end decides the route.
            FireUtils.USER = Paper.book().read("userToken", "")

            // isNullOrBlank treats a missing token, an empty one and a whitespace-only one alike
            // as logged out.
            if(FireUtils.USER.isNullOrBlank()){
                val intent = Intent(this@Splash, Intro::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this@Splash, MainScreen::class.java)
                startActivity(intent)
            }

            finish()
        }, 3000)
    }

    // Leaving during the delay drops the pending step, so no screen opens after the user left.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
