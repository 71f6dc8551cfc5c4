/*
 * Checks under Robolectric that FCMReceiver is declared to receive Firebase messaging events, that
 * a pushed notification payload becomes one posted notification on the "Default" channel whose tap
 * opens Splash, and that a new token is uploaded and also kept in FireUtils. The token test must
 * call signIn first, because the saved token is expected to carry user id 101. The server, signIn
 * and waitUntil come from AppTestBase.
 */
package com.qualatro.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle

import com.google.firebase.messaging.RemoteMessage
import com.qualatro.AppTestBase
import com.qualatro.activities.Splash
import com.qualatro.utills.FireUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FCMReceiverTest : AppTestBase() {
    /**
     * A getter, so the current application is read again on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new service instance and runs its onCreate before returning it.
     */
    private fun receiver() = Robolectric.buildService(FCMReceiver::class.java).create().get()

    @Test
    fun pushMessagePostsNotificationThatOpensSplash() {
        // Asks the package manager which services in this package answer the messaging action. The
        // receiver must be among them for the manifest entry to count.
        val handlers = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertTrue(handlers.any { it.serviceInfo.name == FCMReceiver::class.java.name })

        // The keys Firebase puts in a notification message's bundle (NotificationParams).
        val payload = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New shift")
            putString("gcm.n.body", "You have been booked for tomorrow.")
        }
        receiver().onMessageReceived(RemoteMessage(payload))

        val notifications = app.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notifications)
        // single() fails the test if no notification or more than one was posted.
        val posted = manager.allNotifications.single()
        assertEquals(posted, manager.getNotification(0))
        assertEquals("Default", posted.channelId)
        // The channel must exist with this name after the message is handled, so the receiver has
        // to create it.
        assertEquals("Default channel", notifications.getNotificationChannel("Default").name)
        assertEquals("New shift", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("You have been booked for tomorrow.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Splash::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun newTokenOfSignedInUserReachesServerAndIsKept() {
        signIn()
        receiver().onNewToken("fcm-token-1")
        val tokens = server.state().getAsJsonArray("deviceTokens")
        // The upload is awaited, not checked at once. The tokens array is fetched before the wait,
        // so the check relies on state() handing back the server's live array.
        waitUntil("token saved on the server") { tokens.size() == 1 }
        val saved = tokens[0].asJsonObject
        assertEquals("fcm-token-1", saved["token"].asString)
        assertEquals("101", saved["user_id"].asString)
        assertEquals("1", saved["platform"].asString)
        // The token is also expected in FireUtils.deviceToken on the device.
        assertEquals("fcm-token-1", FireUtils.deviceToken)
    }
}
