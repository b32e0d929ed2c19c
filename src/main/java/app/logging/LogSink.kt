/*
 * Defines a destination for prioritized, tagged messages and for throwables.
 */
package app.logging

interface LogSink {
    fun log(priority: Int, tag: String, message: String)
    fun logThrowable(message: String?, throwable: Throwable?)
}
