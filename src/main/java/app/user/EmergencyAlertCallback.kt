/*
 * Receives the result of an emergency alert request. A transport failure is reported to a
 * DataCallback created here, because this class is given no callback by its caller.
 */
package app.user

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.features.user.data.model.UserResponseDTO
import retrofit2.Call
import retrofit2.Response

class EmergencyAlertCallback : ResultCallback<UserResponseDTO?> {
    override fun onFailure(call: Call<UserResponseDTO?>, message: String?, t: Throwable) {
        DataCallback<Unit>().reportError(null, message, t)
    }

    override fun onResponse(call: Call<UserResponseDTO?>, response: Response<UserResponseDTO?>) {
        response.body()
    }

}
