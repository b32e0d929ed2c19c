// Stand-in for the Facebook SDK's LoginButton, from a sign-in service that needs Facebook's servers: a plain
// Button that, clicked, logs in with the token a test preset in LoginButton.nextAccessToken (made the
// current AccessToken, its callback told onSuccess) or, with none, tells its callback onCancel.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    private var permissions: List<String> = emptyList()
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        setOnClickListener { logIn() }
    }

    fun setPermissions(vararg permissions: String) {
        this.permissions = permissions.toList()
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    private fun logIn() {
        val callback = callback ?: return
        val preset = nextAccessToken
        nextAccessToken = null
        if (preset == null) {
            callback.onCancel()
            return
        }
        val granted = AccessToken(preset.token, preset.applicationId, preset.userId, preset.permissions + permissions, preset.email)
        AccessToken.setCurrentAccessToken(granted)
        callback.onSuccess(LoginResult(granted))
    }

    companion object {
        /** The account the next login returns (for tests); consumed by that login. */
        @JvmStatic
        @Volatile
        var nextAccessToken: AccessToken? = null
    }
}
