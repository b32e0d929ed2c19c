/*
 * Converts a reset password reply into either a message or an error. On a successful status, ok
 * equal to "1" delivers the message through handle, and any other ok value wraps the message in
 * UserFormErrorException. An error status reports NoDataException with no code or message.
 */
package app.user

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.data.exception.NoDataException
import eus.euskotren.app.data.exception.UserFormErrorException
import eus.euskotren.app.features.user.data.model.ResetPasswordResponseDTO
import retrofit2.Call
import retrofit2.Response

/**
 * Handles the reset password response, which carries the fields ok and message.
 */
class ResetPasswordCallback(private val callback: DataCallback<String>) : ResultCallback<ResetPasswordResponseDTO?> {
    override fun onFailure(call: Call<ResetPasswordResponseDTO?>, message: String?, t: Throwable) {
        callback.reportError(null, message, t)
    }

    override fun onResponse(call: Call<ResetPasswordResponseDTO?>, response: Response<ResetPasswordResponseDTO?>) {
        if (response.isSuccessful) {
            // The !! operators make a missing body, ok or message throw here instead of reaching
            // the callback.
            response.body()?.ok!!.let { ok ->
                if (ok == "1") {
                    response.body()?.message!!.let { msg ->
                        callback.handle(msg)
                    }
                } else {
                    response.body()?.message!!.let { reason ->
                        callback.reportError(null, null, UserFormErrorException(reason))
                    }
                }
            }
        } else callback.reportError(null, null, NoDataException())
    }
}
