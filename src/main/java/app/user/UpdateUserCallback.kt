/*
 * Relays the result of a user update call. A successful status passes the body, which may be null,
 * to handle; an error status reports its HTTP code and message with NoDataException.
 */
package app.user

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.data.exception.NoDataException
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import retrofit2.Call
import retrofit2.Response

class UpdateUserCallback(private val callback: DataCallback<UserRequestDTO?>) : ResultCallback<UserRequestDTO?> {
    override fun onFailure(call: Call<UserRequestDTO?>, message: String?, t: Throwable) {
        callback.reportError(null, message, t)
    }

    override fun onResponse(call: Call<UserRequestDTO?>, response: Response<UserRequestDTO?>) {
        if (response.isSuccessful) callback.handle(response.body()) else callback.reportError(response.code(), response.message(), NoDataException())
    }
}
