/*
 * Carries the email and password text the register screen submits.
 */
package app.register

data class RegisterUserModel(val email: String, val password: String)
