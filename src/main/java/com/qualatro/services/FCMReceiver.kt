/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens Splash when tapped. Incoming messages go from onMessageReceived to showChatNotification,
 * which builds the notification on the "Default" channel and posts it. When the messaging token is
 * refreshed, onNewToken hands it to FireUtils twice: once to send to the backend, which only
 * happens if a user token is already saved, and once to store locally.
 */
package com.qualatro.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.qualatro.R
import com.qualatro.activities.Splash
import com.qualatro.utills.FireUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.HashMap

class FCMReceiver : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Both branches call the same method, so the CHAT click action does not change what is
        // shown.
        if (remoteMessage.notification?.clickAction == "CHAT" || remoteMessage.data?.get("clickAction") == "CHAT") {
            showChatNotification(remoteMessage)
        } else {
            showChatNotification(remoteMessage)
        }
    }

    private fun showChatNotification(remoteMessage: RemoteMessage) {
        val intent = Intent(this, Splash::class.java)
        // FLAG_IMMUTABLE keeps the intent from being altered by whoever fires it, and
        // FLAG_ONE_SHOT lets it be used only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        // Title and text come only from the notification payload, so a data-only message gives a
        // notification with no title or text. The channel id here must match the channel created
        // below.
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.notification?.title)
                .setContentText(remoteMessage.notification?.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Android Oreo and newer require a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so repeating this for every
            // message is harmless.
            val channel =
                NotificationChannel(
                    "Default", "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        Log.d("TAG", "Refreshed token: $token")
        val hashMap = HashMap<String, String>()
        hashMap["token"] = token
        hashMap["platform"] = "1"
        // The local write below happens even when the backend call is skipped for lack of a
        // logged-in user.
        FireUtils.registerDeviceTokenCurrentUser(hashMap)
        FireUtils.setDeviceToken(token)
    }

}
