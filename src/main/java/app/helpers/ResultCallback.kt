package app.helpers

import retrofit2.Call
import retrofit2.Response

/**
 * Receives the result of a Retrofit call.
 */
interface ResultCallback<T> {
    fun onResponse(call: Call<T>, response: Response<T>)
    /**
     * message may be null; t always carries the failure cause.
     */
    fun onFailure(call: Call<T>, message: String?, t: Throwable)
}
