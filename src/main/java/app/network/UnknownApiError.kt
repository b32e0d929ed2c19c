/*
 * Failure from any other exception, or a null body for a non-Unit type.
 */
package app.network

import retrofit2.Call

data class UnknownApiError(val throwable: Throwable, val call: Call<*>) : ApiError()
