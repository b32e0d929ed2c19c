/*
 * Declares a plain four-constant enum with no fields or behaviour.
 */
package app.helpers

enum class InputType {
    NUMBER,
    DNI,
    EMAIL,
    NORMAL;
}
