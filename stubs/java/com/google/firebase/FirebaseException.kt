// Stand-in for Firebase's FirebaseException, from Firebase (a client of Google's servers that no registry
// here serves): the base of the errors its services report.
package com.google.firebase

/**
 * An empty message is accepted here, unlike Firebase, which rejects it.
 */
open class FirebaseException(message: String) : Exception(message)
