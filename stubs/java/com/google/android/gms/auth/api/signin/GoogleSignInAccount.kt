// Stand-in for Google Sign-In's GoogleSignInAccount, from a sign-in service that needs Google Play services
// and Google's servers: the signed-in Google account. Unless given one, its ID token is an unsigned JWT
// carrying the account's id ("sub"), e-mail and name as claims, as a real ID token does.
package com.google.android.gms.auth.api.signin

import java.util.Base64

class GoogleSignInAccount @JvmOverloads constructor(
    val id: String?,
    val email: String?,
    val displayName: String? = null,
    val idToken: String? = unsignedIdToken(id, email, displayName),
) {
    private companion object {
        fun unsignedIdToken(id: String?, email: String?, name: String?): String {
            val claims = com.google.gson.JsonObject().apply {
                addProperty("iss", "https://accounts.google.com")
                id?.let { addProperty("sub", it) }
                email?.let { addProperty("email", it) }
                name?.let { addProperty("name", it) }
            }
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
            return header + "." + encoder.encodeToString(claims.toString().toByteArray()) + "."
        }
    }
}
