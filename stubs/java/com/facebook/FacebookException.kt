// Stand-in for the Facebook SDK's FacebookException, from a sign-in service that needs Facebook's servers:
// the error a Facebook login reports.
package com.facebook

open class FacebookException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
