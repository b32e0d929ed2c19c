// Stand-in for Firebase Crashlytics, which sends reports to Google's servers: keeps the log lines and the
// recorded exceptions of this process in lists (logs, recordedExceptions) and writes them to Logcat.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private val logLines = ArrayList<String>()
    private val exceptions = ArrayList<Throwable>()

    val logs: List<String>
        get() = synchronized(this) { logLines.toList() }

    val recordedExceptions: List<Throwable>
        get() = synchronized(this) { exceptions.toList() }

    fun log(message: String) {
        synchronized(this) { logLines.add(message) }
        Log.d(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        synchronized(this) { exceptions.add(throwable) }
        Log.w(TAG, "Non-fatal exception recorded", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private var instance: FirebaseCrashlytics? = null

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = synchronized(this) {
            instance ?: FirebaseCrashlytics().also { instance = it }
        }

        /** Forgets the logs and exceptions (for tests). */
        @JvmStatic
        fun reset() = synchronized(this) { instance = null }
    }
}
