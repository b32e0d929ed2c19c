// Stand-in for com.baturamobile.utils' NoInternetException, from the app maker's utility library, which no
// registry serves: the IOException a network call fails with when the device has no connection.
package com.baturamobile.utils.network

import java.io.IOException

open class NoInternetException : IOException("No Internet connection")
