// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase), from Firebase, a client of
// Google's servers that no registry here serves: the receiver of the service extensions (Firebase.auth).
package com.google.firebase.ktx

object Firebase
