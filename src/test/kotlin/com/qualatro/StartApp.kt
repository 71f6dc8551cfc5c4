/*
 * Walks the app's screens one activity at a time: each pass lets the current screen run, saves its
 * picture, optionally fills in sign-in, then waits for the next started activity and builds it
 * from that intent. The walk ends when a screen starts nothing within five seconds.
 */
package com.qualatro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.qualatro.activities.Intro
import com.qualatro.activities.Login
import com.qualatro.activities.Splash

import java.io.File
import java.time.Duration

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: plays the device's part. It starts Splash from the launcher intent, lets
 * its delay pass, starts each activity the app asks for and saves a PNG of each screen in
 * target/screens. With -Demail and -Dpassword it signs in through Intro and Login.
 * Not part of the test run (run it with -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {
    /**
     * Both must be set for the sign-in steps to run; otherwise the walk follows only the app's own
     * navigation.
     */
    private val email: String? = System.getProperty("email")
    private val password: String? = System.getProperty("password")

    @Test
    fun start() {
        println("Backend stand-in at http://127.0.0.1:${server.port()}/api/")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), Splash::class.java)
        var activity: Activity = Robolectric.buildActivity(Splash::class.java, launcher).setup().get()
        var step = 1
        while (true) {
            // The real sleep gives replies from the test server time to arrive; idling three
            // seconds of looper time then runs delayed tasks such as Splash's.
            Thread.sleep(1500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // Names count up from 1, e.g. "1-Splash" then "2-Intro", so the files sort in visit
            // order.
            snap(activity, "${step++}-${activity.javaClass.simpleName}")
            if (email != null && password != null) {
                if (activity is Intro) activity.findViewById<Button>(R.id.intro_login).performClick()
                if (activity is Login) {
                    activity.findViewById<EditText>(R.id.login_email).setText(email)
                    activity.findViewById<EditText>(R.id.login_password).setText(password)
                    activity.findViewById<Button>(R.id.login_button).performClick()
                }
            }
            var next: Intent? = null
            val end = System.currentTimeMillis() + 5_000
            // Polls for up to five seconds, idling the looper so callbacks that start an activity
            // can run.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(activity).nextStartedActivity
                Thread.sleep(20)
            }
            // No intent, or one without a component, ends the walk.
            if (next?.component == null) break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun snap(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Before its first layout the decor view has zero size, so 480 by 800 is used instead.
        val width = if (root.width > 0) root.width else 480
        val height = if (root.height > 0) root.height else 800
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // Creates target/screens if needed; a file of the same name is overwritten.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
    }
}
