/*
 * Provides user operations to the screens. Most of them forward to UserRepository with the
 * caller's callback, while saveUser calls UserService directly and interprets the response itself.
 * Results come back through the DataCallback passed in; sendLocation takes no callback.
 */
package userdata

import app.errors.DataCallback
import app.helpers.ResultCallback
import app.helpers.queueExtension
import app.location.UserLocation
import app.user.UserRepository
import eus.euskotren.app.data.exception.UserFormErrorException
import eus.euskotren.app.features.user.data.UserService
import eus.euskotren.app.features.user.data.model.ResetPasswordDTO
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.features.user.data.model.UserResponseDTO
import eus.euskotren.app.features.user.data.model.UserValidationResponseDTO
import retrofit2.Call
import retrofit2.Response

/** The backend's user of the signed-in account: read, create, update, validate, reset, delete and alert. */
class UserDataUseCase(private val userRepository: UserRepository, private val userService: UserService) {

    fun fetchUser(callback: DataCallback<UserRequestDTO?>) = userRepository.getUser(callback)

    fun fetchUserValidation(userId: String, callback: DataCallback<UserValidationResponseDTO>) =
        userRepository.getUserValidationStatus(userId, callback)

    /** Creates the backend user of [user]; the callback gets it back with the id the backend gave it. */
    fun saveUser(user: UserRequestDTO, callback: DataCallback<UserRequestDTO?>) {
        // Each nullable field is replaced by an empty string, or by 0 for the phone, so every
        // parameter gets a value; postalCode is passed as it is.
        userService.sendUser(
            user.id ?: "", user.email ?: "", user.name ?: "", user.surname ?: "", user.phone ?: 0L,
            user.documentText ?: "", user.birthdate ?: "", user.nameRoad ?: "", user.postalCode,
            user.location ?: "", user.province ?: "", user.provider ?: "", user.apellido2 ?: "",
            user.sexo ?: "", user.tipo_documento ?: "", user.tipo_via ?: "", user.numero ?: "",
            user.portal ?: "", user.piso ?: "", user.puerta ?: ""
        ).queueExtension(object : ResultCallback<UserResponseDTO?> {
            override fun onFailure(call: Call<UserResponseDTO?>, message: String?, t: Throwable) {
                // A transport failure reaches the caller with no HTTP code.
                callback.reportError(null, message, t)
            }

            override fun onResponse(call: Call<UserResponseDTO?>, response: Response<UserResponseDTO?>) {
                val body = response.body()
                // isOk equal to 1 means success: the caller's own user object gets the backend
                // identifier as its id, in place, and is passed back. Anything else, including a
                // null body, is reported with the HTTP code and the errorList text wrapped in
                // UserFormErrorException, or empty text when there is no errorList.
                if (body?.isOk == 1) callback.handle(user.apply { id = body.identifier })
                else callback.reportError(response.code(), body?.errorList, UserFormErrorException(body?.errorList ?: ""))
            }
        })
    }

    fun saveUserData(user: UserRequestDTO, callback: DataCallback<UserRequestDTO?>) =
        userRepository.updateUser(user, callback)

    fun requestPasswordReset(resetPasswordDTO: ResetPasswordDTO, callback: DataCallback<String>) =
        userRepository.resetPassword(resetPasswordDTO, callback)

    fun deleteAccount(callback: DataCallback<Unit>) = userRepository.deleteUser(callback)

    /**
     * Sends the location as an emergency alert. There is no callback, so the caller does not learn
     * the outcome here.
     */
    fun sendLocation(userLocation: UserLocation) = userRepository.sendEmergencyAlert(userLocation)
}
