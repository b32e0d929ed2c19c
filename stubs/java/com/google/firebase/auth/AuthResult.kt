// Stand-in for Firebase Auth's AuthResult, from a sign-in service that needs Google's servers: the user a
// sign-in or sign-up signed in.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}

internal class SignInResult(override val user: FirebaseUser?) : AuthResult
