/*
 * Wraps a Retrofit call so that every asynchronous result, success or failure, reaches the
 * caller's callback as a successful Response holding an Either: Left carries an ApiError, Right
 * carries the body. enqueue gives the delegate an ApiCallback, which converts each delegate result
 * into that form and reports it against this wrapper rather than the delegate. The other Call
 * methods forward to the delegate, and synchronous execute throws, so callers must use enqueue.
 */
package app.network

import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCall<R>(
    private val delegate: Call<R>,
    private val successType: Type
) : Call<Either<ApiError, R>> {

    private class ApiCallback<R>(
        private val callback: Callback<Either<ApiError, R>>,
        private val outer: ApiCall<R>
    ) :
        Callback<R> {

        @Suppress("UNCHECKED_CAST")
        private fun parseResponse(response: Response<R>): Either<ApiError, R> {
            return when {
                !response.isSuccessful -> {
                    // string() reads the error body to its end, so its text is kept in
                    // HttpError.body; a response with no error body yields an empty string.
                    Either.Left(HttpError(response.code(), response.errorBody()?.string() ?: "", response))
                }
                else -> {
                    val body = response.body()
                    when {
                        body != null -> Either.Right(body)
                        // A 2xx reply with no body counts as success only when the declared
                        // success type is Unit, e.g. a 204 for a Unit endpoint gives Right(Unit).
                        outer.successType == Unit::class.java -> Either.Right(Unit as R)
                        else -> Either.Left(UnknownApiError(IllegalStateException("Response body was null"), outer))
                    }
                }
            }
        }

        override fun onFailure(call: Call<R>, throwable: Throwable) {
            // IOExceptions, such as timeouts or refused connections, become NetworkError; any
            // other throwable becomes UnknownApiError.
            val apiError = when (throwable) {
                is IOException -> NetworkError(throwable, call)
                else -> UnknownApiError(throwable, call)
            }
            callback.onResponse(outer, Response.success(Either.Left(apiError)))
        }

        override fun onResponse(call: Call<R>, response: Response<R>) {
            callback.onResponse(outer, Response.success(parseResponse(response)))
        }
    }

    override fun enqueue(callback: Callback<Either<ApiError, R>>) {
        delegate.enqueue(ApiCallback(callback, this))
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun clone(): Call<Either<ApiError, R>> {
        return ApiCall(delegate.clone(), successType)
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    override fun execute(): Response<Either<ApiError, R>> {
        throw UnsupportedOperationException()
    }
}
