/*
 * Adapts a notice-summary request to a DataCallback: failures go to reportError with a null first
 * argument, and successful responses deliver their body to handle.
 */
package app.basicdata.remote

import app.errors.DataCallback
import app.helpers.ResultCallback
import eus.euskotren.app.features.basicDataControl.data.model.NoticeSummaryDTO
import retrofit2.Call
import retrofit2.Response

class NoticeSummaryCallback(
    private val callback: DataCallback<NoticeSummaryDTO>,
) : ResultCallback<NoticeSummaryDTO> {
    override fun onFailure(call: Call<NoticeSummaryDTO>, message: String?, throwable: Throwable) {
        callback.reportError(null, message, throwable)
    }

    override fun onResponse(call: Call<NoticeSummaryDTO>, response: Response<NoticeSummaryDTO>) {
        // An unsuccessful response, such as a 500, reaches neither handle nor reportError.
        if (response.isSuccessful) {
            callback.handle(response.body()!!)
        }
    }
}
