// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which needs Google's servers: the
// registration token is an id made on the device and kept in the process, and the topics subscribed to are
// kept in a set (subscribedTopics); the operations answer real gms Tasks.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val topics = LinkedHashSet<String>()
    private var registrationToken: String = newToken()

    /** The topics this device is subscribed to, in subscription order. */
    val subscribedTopics: Set<String>
        get() = synchronized(topics) { topics.toSet() }

    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    fun subscribeToTopic(topic: String): Task<Void> = changeTopic(topic) { topics.add(it) }

    fun unsubscribeFromTopic(topic: String): Task<Void> = changeTopic(topic) { topics.remove(it) }

    private fun changeTopic(topic: String, change: (String) -> Unit): Task<Void> {
        val name = topic.removePrefix("/topics/")
        if (!TOPIC_NAME.matches(name)) {
            return Tasks.forException(IllegalArgumentException("Invalid topic name: $topic does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}."))
        }
        synchronized(topics) { change(name) }
        return Tasks.forResult(null)
    }

    companion object {
        private val TOPIC_NAME = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private var instance: FirebaseMessaging? = null

        @JvmStatic
        fun getInstance(): FirebaseMessaging = synchronized(this) {
            instance ?: FirebaseMessaging().also { instance = it }
        }

        /** Forgets the token and the subscriptions (for tests). */
        @JvmStatic
        fun reset() = synchronized(this) { instance = null }

        private fun newToken(): String =
            UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "")
    }
}
