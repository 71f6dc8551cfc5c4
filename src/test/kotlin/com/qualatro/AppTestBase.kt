package com.qualatro

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView

import androidx.fragment.app.Fragment

import backend.BackendServer
import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.activities.Login
import com.qualatro.activities.MainScreen
import com.qualatro.utills.FireUtils

import io.paperdb.Paper

import java.lang.reflect.Proxy

import okhttp3.OkHttpClient

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import retrofit2.Retrofit

/**
 * Base of the app's tests: one backend stand-in per test JVM, reset before each test, and an
 * empty Paper store.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        /**
         * Started on first use. Port 0 lets the system pick a free port, and the property must be
         * set before RetrofitClientInstance is first read.
         */
        val server: BackendServer by lazy {
            BackendServer.start(0).also {
                System.setProperty("api.base.url", "http://127.0.0.1:${it.port()}/api/")
            }
        }
        const val EMAIL = "emma.clarke@example.com"
        const val PASSWORD = "Passw0rd!"
    }

    @Before
    fun resetState() {
        // This is the first use of server in each test, so the backend starts, and the property is
        // set, before test code reaches API.
        server.reset()
        // destroy empties the store, so each test starts signed out.
        Paper.book().destroy()
        // FireUtils fields are static and shared by all tests, so they are put back to their
        // defaults.
        FireUtils.yesCall = false
        FireUtils.selectedOpportunity = ""
    }

    /** Signs in against the stand-in and stores what Login stores. */
    fun signIn(email: String = EMAIL, password: String = PASSWORD): String {
        // execute runs synchronously on the test thread, so neither the callback executor nor the
        // main looper is involved.
        val reply = RetrofitClientInstance.API!!.login(hashMapOf("email" to email, "password" to password)).execute()
        val data = JSONObject(reply.body().toString()).getJSONObject("data")
        Paper.book().write("userToken", data.getString("token"))
        Paper.book().write("organisationName", data.getString("organisationName"))
        Paper.book().write("organisationColor", data.getString("organisationColor"))
        return data.getString("token")
    }

    /** Runs the main looper until the condition holds, while replies come back from the stand-in. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Callbacks are posted to the main looper, so it must be idled for replies to be
            // handled.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The short sleep gives the HTTP threads time to answer.
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets every call in flight answer; a screen's first load may send the same request twice. */
    fun settle() {
        val handler = Proxy.getInvocationHandler(RetrofitClientInstance.API)
        // Reads the Retrofit behind the API proxy to reach its OkHttp dispatcher.
        val retrofit = handler.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(handler)
        val dispatcher = ((retrofit as Retrofit).callFactory() as OkHttpClient).dispatcher()
        do {
            // A callback run by idle can start another call, so the loop repeats until the
            // dispatcher is still empty after the looper has run.
            waitUntil("replies") { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() != 0)
    }

    /** A MainScreen whose first tab has had all its replies. */
    fun openMainScreen(): MainScreen {
        // setup runs create, start and resume, and the first tab's requests go out then.
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        settle()
        return screen
    }

    /** Selects a bottom item and returns its fragment once it shows. */
    inline fun <reified T : Fragment> showTab(screen: MainScreen, itemId: Int): T {
        // Setting selectedItemId calls MainScreen's listener just as a tap would.
        screen.bottomNavigationView!!.selectedItemId = itemId
        waitUntil("tab") { screen.supportFragmentManager.findFragmentById(R.id.container) is T }
        return screen.supportFragmentManager.findFragmentById(R.id.container) as T
    }

    /**
     * Signs in, opens MainScreen, shows this tab and destroys the screen before the tab's first
     * reply comes back (the stand-in answers only once the screen is gone), then lets that reply
     * come. Returns the tab.
     */
    inline fun <reified T : Fragment> leaveTabBeforeItAnswers(itemId: Int): T {
        signIn()
        val controller = Robolectric.buildActivity(MainScreen::class.java).setup()
        settle()
        val tab: T
        // The backend answers only once it can take this lock, so no reply arrives before the
        // screen is destroyed.
        synchronized(server) {
            tab = showTab(controller.get(), itemId)
            // Runs the full lifecycle down to destroy, so the tab's reply lands after its activity
            // is gone.
            controller.pause().stop().destroy()
        }
        settle()
        return tab
    }

    /** The session has ended: Login is started with the task cleared and the token is gone. */
    fun assertBackToLogin(from: Activity) {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(Login::class.java.name, next.component!!.className)
        // The flags are compared exactly, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertNull(Paper.book().read<String>("userToken"))
    }

    /** Text of the latest dialog's view with this id. */
    fun dialogText(id: Int): String = dialogTextOrNull(id)!!

    /**
     * Returns null when no dialog has been shown or the dialog has no view with this id.
     */
    fun dialogTextOrNull(id: Int): String? =
        (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(id)?.text?.toString()
}
