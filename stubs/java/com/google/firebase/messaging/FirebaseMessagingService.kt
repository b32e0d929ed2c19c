// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which needs Google's servers to push
// messages: a plain Service whose callbacks a test (or the app) calls with a RemoteMessage or a new token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
