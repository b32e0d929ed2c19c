/*
 * Common base of the API failures HttpError, NetworkError and UnknownApiError.
 */
package app.network

sealed class ApiError
