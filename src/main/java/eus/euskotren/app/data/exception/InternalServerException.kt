/*
 * Throwable subclass that holds a private error text, while its message stays null.
 */
package eus.euskotren.app.data.exception

class InternalServerException(private val errorText: String = "") : Throwable() {
}
