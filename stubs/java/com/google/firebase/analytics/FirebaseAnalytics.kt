// Stand-in for Firebase Analytics, which sends events to Google's servers: writes the events to Logcat,
// dropping those with a name Analytics refuses, and logs screens as screen_view events.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        // Reserved event names and parameter limits are not checked here, unlike Analytics.
        if (!VALID_NAME.matches(name) || RESERVED_PREFIXES.any { name.startsWith(it) }) {
            Log.w("FA", "Invalid event name, event dropped: $name")
            return
        }
        Log.d("FA", "Event: $name $params")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        logEvent("screen_view", Bundle().apply {
            putString("screen_name", screenName)
            putString("screen_class", screenClassOverride ?: activity.javaClass.simpleName)
        })
    }

    companion object {
        private val VALID_NAME = Regex("[a-zA-Z][a-zA-Z0-9_]{0,39}")
        private val RESERVED_PREFIXES = listOf("firebase_", "google_", "ga_")
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
