// Stand-in for the Facebook SDK's AccessToken, from a sign-in service that needs Facebook's servers: the token
// a Facebook login grants, with the account's e-mail, and the current one kept in the process. The tokens
// granted stay known, as Facebook's servers know them, for a service (the Firebase Auth stand-in) to look up.
package com.facebook

import java.util.concurrent.ConcurrentHashMap

class AccessToken(
    val token: String,
    val applicationId: String,
    val userId: String,
    permissions: Collection<String>? = null,
    /** The e-mail of the Facebook account, handed to a service only with the "email" permission. */
    val email: String? = null,
) {
    val permissions: Set<String> = permissions?.toSet() ?: emptySet()

    companion object {
        @Volatile
        private var current: AccessToken? = null
        private val granted = ConcurrentHashMap<String, AccessToken>()

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
            accessToken?.let { granted[it.token] = it }
        }

        /** The e-mail Facebook tells a service that holds [token], when the login granted "email". */
        internal fun grantedEmail(token: String): String? =
            granted[token]?.takeIf { "email" in it.permissions }?.email
    }
}
