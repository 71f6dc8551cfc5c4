/*
 * Tests the way into the app: Splash routes by whether a token is stored, Login stores the session
 * and opens MainScreen with a cleared task, a rejected password shows the server's message and an
 * empty field is refused before any request.
 */
package com.qualatro.activities

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText

import com.qualatro.AppTestBase
import com.qualatro.R

import io.paperdb.Paper

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    /**
     * Idles three seconds of looper time so Splash's delay passes, then returns the class it
     * started.
     */
    private fun splashTarget(): String {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashSendsNewUserToIntroAndSignedInUserToMainScreen() {
        assertEquals(Intro::class.java.name, splashTarget())
        // signIn writes userToken, which turns Splash's choice from Intro to MainScreen.
        signIn()
        assertEquals(MainScreen::class.java.name, splashTarget())
    }

    private fun loginWith(email: String, password: String): Login {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_email).setText(email)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<Button>(R.id.login_button).performClick()
        return login
    }

    @Test
    fun loginStoresTokenAndOpensMainScreen() {
        val login = loginWith(EMAIL, PASSWORD)
        waitUntil("MainScreen") { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainScreen::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        val token: String = Paper.book().read("userToken", "")!!
        // The stored token must be the single session the server knows of.
        assertEquals(token, server.state().getAsJsonObject("sessions").keySet().single())
        assertEquals("BTG", Paper.book().read<String>("organisationName"))
    }

    @Test
    fun wrongPasswordShowsServersMessage() {
        val login = loginWith(EMAIL, "wrong")
        // The reply comes back on another thread and is posted to the main looper, so the alert
        // must be waited for.
        waitUntil("alert") { dialogTextOrNull(R.id.ios_text) != null }
        assertEquals("Invalid email or password", dialogText(R.id.ios_text))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun emptyFieldMakesNoCall() {
        loginWith(EMAIL, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter your email and password.", dialogText(R.id.ios_text))
        // A missing sessions object counts as zero, as no call reached the server.
        assertEquals(0, server.state().getAsJsonObject("sessions")?.size() ?: 0)
    }
}
