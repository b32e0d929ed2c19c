package app.errors

import app.logging.LogSinkHolder

open class ErrorReporter<T> {
    /**
     * Passes [message] and [throwable] to the current log sink, if one is set. [code] is ignored.
     */
    open fun reportError(code: Int?, message: String?, throwable: Throwable?) {
        LogSinkHolder.instance.getSink()?.logThrowable(message, throwable)
    }

    /**
     * Receives a result. Does nothing by default.
     */
    open fun onResult(value: T) {}
}
