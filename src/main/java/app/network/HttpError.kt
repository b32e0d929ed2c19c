/*
 * Failure for a non-2xx reply: status code, error body text and response.
 */
package app.network

import retrofit2.Response

data class HttpError(val code: Int, val body: String, val response: Response<*>) : ApiError()
