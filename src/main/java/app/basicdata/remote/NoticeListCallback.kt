/*
 * Adapts a notice-list request to a DataCallback: failures go to reportError with a null first
 * argument, and successful responses deliver their body to handle.
 */
package app.basicdata.remote

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.features.basicDataControl.data.model.NoticeDTO
import retrofit2.Call
import retrofit2.Response

class NoticeListCallback(
    private val callback: DataCallback<List<NoticeDTO>>,
) : ResultCallback<List<NoticeDTO>> {
    override fun onFailure(call: Call<List<NoticeDTO>>, message: String?, throwable: Throwable) {
        callback.reportError(null, message, throwable)
    }

    override fun onResponse(
        call: Call<List<NoticeDTO>>,
        response: Response<List<NoticeDTO>>,
    ) {
        // An unsuccessful response, such as a 404, reaches neither handle nor reportError.
        if (response.isSuccessful) {
            callback.handle(response.body()!!)
        }
    }
}
