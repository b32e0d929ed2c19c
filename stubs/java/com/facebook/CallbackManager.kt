// Stand-in for the Facebook SDK's CallbackManager, from a sign-in service that needs Facebook's servers: the
// stand-in's login opens no Facebook activity (its LoginButton answers at once), so no activity result is
// ever Facebook's and onActivityResult hands every one back (false).
package com.facebook

import android.content.Intent

interface CallbackManager {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            // Always false, whatever the result, unlike the SDK, which dispatches registered
            // request codes.
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
        }
    }
}
