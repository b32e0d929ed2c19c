/*
 * Turns the outcome of a Retrofit delete call into a DataCallback result. A successful status
 * yields Unit, while an error status or a transport failure is reported as an error.
 */
package app.user

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.data.exception.NoDataException
import retrofit2.Call
import retrofit2.Response

class DeleteUserCallback(private val callback: DataCallback<Unit>) : ResultCallback<Void?> {
    override fun onFailure(call: Call<Void?>, message: String?, t: Throwable) {
        callback.reportError(null, message, t)
    }

    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
        if (response.isSuccessful) callback.handle(Unit) else callback.reportError(response.code(), response.message(), NoDataException())
    }
}
