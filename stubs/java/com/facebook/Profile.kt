// Stand-in for the Facebook SDK's Profile, from a sign-in service that needs Facebook's servers: the signed-in
// person's public profile, and the current one kept in the process.
package com.facebook

class Profile {
    companion object {
        @Volatile
        private var current: Profile? = null

        @JvmStatic
        fun setCurrentProfile(profile: Profile?) {
            current = profile
        }
    }
}
