// Stand-in for Google Sign-In's GoogleSignInOptions, from a sign-in service that needs Google Play services and
// Google's servers: what a sign-in asks for (an ID token for a server client id, the e-mail).
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    val serverClientId: String?,
    val isIdTokenRequested: Boolean,
    val isEmailRequested: Boolean,
) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var idTokenRequested = options.isIdTokenRequested
        private var emailRequested = options.isEmailRequested

        fun requestIdToken(serverClientId: String): Builder = apply {
            // Replaces any earlier id; Google Sign-In throws on a different one.
            this.serverClientId = serverClientId
            idTokenRequested = true
        }

        fun requestEmail(): Builder = apply { emailRequested = true }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId, idTokenRequested, emailRequested)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, isIdTokenRequested = false, isEmailRequested = false)
    }
}
