package app.errors

import app.logging.LogSinkHolder

/**
 * Subclasses that override reportError and still call super keep the logging.
 */
open class DataCallback<T> {
    /**
     * Passes [message] and [throwable] to the current log sink, if one is set. [code] is ignored.
     */
    open fun reportError(code: Int?, message: String?, throwable: Throwable?) {
        LogSinkHolder.sink?.logThrowable(message, throwable)
    }

    /**
     * Receives a result. Does nothing by default.
     */
    open fun handle(value: T) {}
}
