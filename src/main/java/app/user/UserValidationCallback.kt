/*
 * Delivers a user validation status only when the call succeeds and returns a body. A successful
 * reply without a body is reported as an error that carries the success code, for example 200,
 * together with NoDataException. Transport failures carry no code.
 */
package app.user

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.data.exception.NoDataException
import eus.euskotren.app.features.user.data.model.UserValidationResponseDTO
import retrofit2.Call
import retrofit2.Response

class UserValidationCallback(private val callback: DataCallback<UserValidationResponseDTO>) : ResultCallback<UserValidationResponseDTO?> {
    override fun onFailure(call: Call<UserValidationResponseDTO?>, message: String?, t: Throwable) {
        callback.reportError(null, message, t)
    }

    override fun onResponse(call: Call<UserValidationResponseDTO?>, response: Response<UserValidationResponseDTO?>) {
        if (response.isSuccessful && response.body() != null) callback.handle(response.body()!!)
        else callback.reportError(response.code(), response.message(), NoDataException())
    }
}
