/*
 * Holds one process-wide, replaceable log sink, null until something assigns it.
 */
package app.logging

object LogSinkHolder {
    var sink: LogSink? = null
}
