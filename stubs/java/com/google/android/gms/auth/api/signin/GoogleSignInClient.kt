// Stand-in for Google Sign-In's GoogleSignInClient, from a sign-in service that needs Google Play services and
// Google's servers: the intent that starts a sign-in (no activity of the app answers it; the outcome is
// read by GoogleSignIn.getSignedInAccountFromIntent), and sign-out.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context, val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .setPackage(context.packageName)
            .putExtra("serverClientId", options.serverClientId)

    /** Nothing is kept signed in on the device by the stand-in: signing out always succeeds. */
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
