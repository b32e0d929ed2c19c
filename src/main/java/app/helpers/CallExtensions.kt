package app.helpers

import app.errors.DataCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueue a network [Call] with dedicated success and failure callbacks.
 */
inline fun <T> Call<T>.enqueueWithCallbacks(
    crossinline success: (Response<T>) -> Unit,
    noinline failure: ((Throwable) -> Unit)?,
) {
    // Retrofit calls onResponse for HTTP error statuses too, so success must check the response.
    // failure only hears transport errors and is skipped when null.
    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            failure?.invoke(t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            success(response)
        }
    })
}

/**
 * Build an [DataCallback] that forwards values to [onSuccess] and, when
 * an error is reported, invokes [onError] before the default handling.
 */
inline fun <T> createCallback(
    crossinline onSuccess: (T) -> Unit,
    noinline onError: ((Int?, String?, Throwable?) -> Unit)? = null,
): DataCallback<T> {
    return object : DataCallback<T>() {
        override fun handle(value: T) = onSuccess(value)
        /**
         * onError runs before the default logging. If it throws, nothing is logged.
         */
        override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
            onError?.invoke(code, message, throwable)
            super.reportError(code, message, throwable)
        }
    }
}
