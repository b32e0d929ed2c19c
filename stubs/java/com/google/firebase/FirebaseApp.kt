// Stand-in for Firebase's FirebaseApp, a client of Google's servers that no registry here serves: the
// default app, made once per process from the application context.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        private var defaultApp: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp = synchronized(this) {
            // Never returns null here, unlike Firebase, which returns null when its options are
            // missing.
            defaultApp ?: FirebaseApp(context.applicationContext ?: context).also { defaultApp = it }
        }
    }
}
