// Stand-in for Firebase Auth's FirebaseUser, from a sign-in service that needs Google's servers: a view of an
// account kept in memory by the FirebaseAuth stand-in; delete() removes the account and signs it out.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(internal val account: Account, private val auth: FirebaseAuth) : UserInfo {

    override val uid: String get() = account.uid
    override val providerId: String get() = "firebase"
    override val email: String? get() = account.email
    override val displayName: String? get() = account.displayName

    /** The "firebase" entry first, then one entry per provider the account signs in with. */
    val providerData: List<UserInfo>
        get() = listOf<UserInfo>(UserInfoEntry(providerId, uid, email, displayName)) + account.providers

    fun delete(): Task<Void> {
        auth.delete(account)
        return Tasks.forResult(null)
    }
}
