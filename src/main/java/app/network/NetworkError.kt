/*
 * Failure from an IOException during a call, with that call.
 */
package app.network

import retrofit2.Call

data class NetworkError(val throwable: Throwable, val call: Call<*>) : ApiError()
