// Stand-in for Firebase Auth's credentials (AuthCredential and the providers that make them), from a sign-in
// service that needs Google's servers: an e-mail/password pair, a Google ID/access token or a Facebook
// access token, checked by the FirebaseAuth stand-in's signInWithCredential.
package com.google.firebase.auth

abstract class AuthCredential internal constructor(val provider: String)

internal class EmailAuthCredential(val email: String, val password: String) : AuthCredential(EmailAuthProvider.PROVIDER_ID)

internal class GoogleAuthCredential(val idToken: String?, val accessToken: String?) : AuthCredential(GoogleAuthProvider.PROVIDER_ID)

internal class FacebookAuthCredential(val accessToken: String) : AuthCredential(FacebookAuthProvider.PROVIDER_ID)

class EmailAuthProvider private constructor() {
    companion object {
        const val PROVIDER_ID = "password"

        @JvmStatic
        fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
    }
}

class GoogleAuthProvider private constructor() {
    companion object {
        const val PROVIDER_ID = "google.com"

        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
    }
}

class FacebookAuthProvider private constructor() {
    companion object {
        const val PROVIDER_ID = "facebook.com"

        @JvmStatic
        fun getCredential(accessToken: String): AuthCredential = FacebookAuthCredential(accessToken)
    }
}
