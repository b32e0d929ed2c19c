// Stand-in for the Facebook SDK's AccessToken, from a sign-in service that needs Facebook's servers: the token
// a Facebook login grants, and the current one kept in the process.
package com.facebook

class AccessToken(
    val token: String,
    val applicationId: String,
    val userId: String,
    permissions: Collection<String>? = null,
) {
    val permissions: Set<String> = permissions?.toSet() ?: emptySet()

    companion object {
        @Volatile
        private var current: AccessToken? = null

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}
