/*
 * Message-less error that extends Throwable rather than Exception, so it must be caught by its own
 * type or as Throwable.
 */
package eus.euskotren.app.data.exception

class NoClosestLocationFoundException : Throwable() {
}
