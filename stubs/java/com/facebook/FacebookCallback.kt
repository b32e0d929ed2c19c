// Stand-in for the Facebook SDK's FacebookCallback, from a sign-in service that needs Facebook's servers: how a
// Facebook login reports its outcome.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
