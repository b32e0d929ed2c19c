/*
 * Issues the user REST calls through UserService and routes each reply to a callback adapter from
 * this package. Delete, get and update need the signed-in user, so they register an auth state
 * listener with AuthRepository and queue the request inside it. A request is sent only when that
 * listener is invoked. Validation status and password reset are queued at once, and the emergency
 * alert has no caller callback.
 */
package app.user

import auth.AuthRepository
import app.errors.DataCallback
import app.helpers.DateUtils
import app.helpers.queueExtension
import app.location.UserLocation
import eus.euskotren.app.features.user.data.UserService
import eus.euskotren.app.features.user.data.model.ResetPasswordDTO
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.features.user.data.model.UserValidationResponseDTO
import org.joda.time.DateTime

class UserRepository(private val userService: UserService, private val authRepository: AuthRepository) {

    fun deleteUser(callback: DataCallback<Unit>) {
        // A null user skips the request, so the callback gets no result, and each invocation with
        // a user queues another delete.
        authRepository.addAuthStateListener({ user ->
            user?.let {
                userService.deleteUser(it.uid).queueExtension(DeleteUserCallback(callback))
            }
        })
    }

    fun getUser(callback: DataCallback<UserRequestDTO?>) {
        authRepository.addAuthStateListener({ user ->
            user?.let {
                userService.getUser(it.uid).queueExtension(GetUserCallback(callback))
            }
        })
    }

    fun getUserValidationStatus(userId: String, callback: DataCallback<UserValidationResponseDTO>) {
        userService.getUserValidationStatus(userId)
            .queueExtension(UserValidationCallback(callback))
    }

    fun resetPassword(resetPasswordDTO: ResetPasswordDTO, callback: DataCallback<String>) {
        // Missing fields are sent as defaults: an empty email and the language "es".
        userService.resetPassword(resetPasswordDTO.email ?: "", resetPasswordDTO.language ?: "es").queueExtension(ResetPasswordCallback(callback))
    }

    fun sendEmergencyAlert(userLocation: UserLocation) {
        // The timestamp is captured when this method runs, in the default time zone.
        val nowString = DateTime.now().toString(DateUtils.dateTimeFormat())
        // Altitude is narrowed with toLong, so for a fractional value such as 12.9 the request
        // carries 12.
        userService.sendEmergencyAlert(userLocation.latitude, userLocation.longitude, userLocation.altitude.toLong(), userLocation.userId, nowString).queueExtension(
            EmergencyAlertCallback()
        )
    }

    fun updateUser(userRequestDTO: UserRequestDTO, callback: DataCallback<UserRequestDTO?>) {
        authRepository.addAuthStateListener({ user ->
            // The second provider entry supplies the identifier sent with the update
            val provider = user?.providerData?.get(1)
            // Unlike deleteUser and getUser, this also runs for a null user and sends a null uid
            // and empty provider identifiers.
            userService.updateUser(
                provider?.providerId ?: "",
                user?.uid,
                userRequestDTO.email ?: "",
                userRequestDTO.name ?: "",
                userRequestDTO.surname ?: "",
                userRequestDTO.phone ?: 0L,
                userRequestDTO.documentText,
                userRequestDTO.birthdate,
                userRequestDTO.nameRoad,
                userRequestDTO.postalCode,
                userRequestDTO.location,
                userRequestDTO.province,
                provider?.providerId ?: "",
                userRequestDTO.language,
                userRequestDTO.apellido2,
                userRequestDTO.sexo,
                userRequestDTO.tipo_documento,
                userRequestDTO.tipo_via,
                userRequestDTO.numero,
                userRequestDTO.portal,
                userRequestDTO.piso,
                userRequestDTO.puerta
            ).queueExtension(UpdateUserCallback(callback))
        })

    }
}
