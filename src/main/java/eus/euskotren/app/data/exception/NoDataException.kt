/*
 * Message-less error that extends Throwable, so handlers catching Exception do not receive it.
 */
package eus.euskotren.app.data.exception

class NoDataException : Throwable() {
}
