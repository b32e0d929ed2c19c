/*
 * Throwable that carries an error text, read back through getErrorText because its message stays
 * null.
 */
package eus.euskotren.app.data.exception

class UserFormErrorException(private val errorText: String = "") : Throwable() {
    fun getErrorText(): String {
        return this.errorText
    }
}
