// Stand-in for Firebase Auth's Kotlin extension (Firebase.auth), from a sign-in service that needs Google's
// servers: the FirebaseAuth stand-in's default instance.
@file:JvmName("AuthKt")
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
