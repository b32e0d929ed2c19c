// Stand-in for Firebase Auth's UserInfo, from a sign-in service that needs Google's servers: a user's identity
// at one provider ("firebase", "password", "google.com", "facebook.com").
package com.google.firebase.auth

interface UserInfo {
    val uid: String
    val providerId: String
    val email: String?
    val displayName: String?
}

internal class UserInfoEntry(
    override val providerId: String,
    override val uid: String,
    override val email: String?,
    override val displayName: String?,
) : UserInfo
