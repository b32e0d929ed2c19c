// Stand-in for Firebase Auth's exceptions, from a sign-in service that needs Google's servers: each carries
// Firebase's error code (e.g. ERROR_WRONG_PASSWORD, ERROR_EMAIL_ALREADY_IN_USE, ERROR_USER_NOT_FOUND).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** A wrong password, a malformed e-mail, a weak password or a bad credential. */
open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** An e-mail that is already the one of another account. */
open class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** No account for that e-mail (or it was deleted). */
open class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
