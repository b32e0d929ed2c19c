/*
 * Message-less error type that extends Throwable directly, so a catch of Exception does not
 * receive it.
 */
package eus.euskotren.app.data.exception

class InitDataException : Throwable() {
}
