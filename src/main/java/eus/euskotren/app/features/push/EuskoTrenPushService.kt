/*
 * Turns each incoming Firebase message into a system notification. Tapping it opens MainActivity
 * in a fresh task. The title and body come from the message's notification payload. The channel is
 * registered on every message, before the notification is posted.
 */
package eus.euskotren.app.features.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import eus.euskotren.app.R
import eus.euskotren.app.features.main.MainActivity

class EuskoTrenPushService: FirebaseMessagingService() {

    private fun createNotificationChannel() {

        // Notification channels exist only from Android 8.0 on. On older versions the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.notifications)
            val descriptionText = getString(R.string.notifications)

            // This id must match the one passed to the builder, or the notification is not shown
            // on 8.0 and later. Registering an existing id again does not create a second channel.
            val mChannel = NotificationChannel("notifications", name, NotificationManager.IMPORTANCE_DEFAULT)

            mChannel.description = descriptionText

            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(mChannel)
        }

    }


    companion object {
        val notificationKey = "us.euskotren.app.features.push.notif_key"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d("ChannelConfig", "OnMessageReceive")

        super.onMessageReceived(message)

        val notifIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val notification = NotificationCompat.Builder(this, "notifications")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message.notification?.title)
                .setContentText(message.notification?.body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_MUTABLE))
                .setAutoCancel(true)

        createNotificationChannel()

        val notificationManager = NotificationManagerCompat.from(this)
        // Because the id is always 1, each new message replaces the notification shown before it.
        notificationManager.notify(1, notification.build())

    }
}
