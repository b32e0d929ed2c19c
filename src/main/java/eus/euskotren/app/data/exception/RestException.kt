/*
 * Throwable that carries an integer status code and a non-null message, which the message getter
 * returns as given to the constructor.
 */
package eus.euskotren.app.data.exception

class RestException(private var statusCode: Int, message: String) : Throwable(message) {
    override val message: String
        get() = errorMessage

    private val errorMessage : String = message
}
