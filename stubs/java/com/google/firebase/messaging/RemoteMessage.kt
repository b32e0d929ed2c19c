// Stand-in for Firebase Cloud Messaging's RemoteMessage, which arrives from Google's servers: a message
// read from the Bundle a push carries ("gcm.notification.title"/"gcm.notification.body" for the
// notification, other keys as data), or built by a test from a title, a body and data.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {

    class Notification internal constructor(val title: String?, val body: String?)

    private val payload = Bundle(bundle)

    /** A message with a notification part ([title], [body]; none when both are null) and [data]. */
    constructor(title: String?, body: String?, data: Map<String, String> = emptyMap()) : this(Bundle().apply {
        data.forEach { (key, value) -> putString(key, value) }
        title?.let { putString(KEY_TITLE, it) }
        body?.let { putString(KEY_BODY, it) }
    })

    val data: Map<String, String>
        get() = payload.keySet()
            .filter { !it.startsWith("gcm.") && !it.startsWith("google.") && it != "from" && it != "collapse_key" }
            .mapNotNull { key -> payload.getString(key)?.let { key to it } }
            .toMap()

    val notification: Notification?
        get() {
            // Only gcm.notification.* keys are read; Firebase also reads gcm.n.* keys.
            val title = payload.getString(KEY_TITLE)
            val body = payload.getString(KEY_BODY)
            return if (title == null && body == null) null else Notification(title, body)
        }

    private companion object {
        const val KEY_TITLE = "gcm.notification.title"
        const val KEY_BODY = "gcm.notification.body"
    }
}
