// Stand-in for Google Sign-In's GoogleSignIn, from a sign-in service that needs Google Play services and
// Google's servers: a sign-in returns the account a test preset in GoogleSignIn.nextAccount (consumed by it)
// and, with none, fails with the ApiException of a cancelled sign-in (status 12501).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    internal const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    private const val SIGN_IN_CANCELLED = 12501

    /** The account the next sign-in returns (for tests). */
    @JvmStatic
    @Volatile
    var nextAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(context, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = synchronized(this) { nextAccount.also { nextAccount = null } }
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED, "Sign in cancelled")))
        return Tasks.forResult(account)
    }
}
