/*
 * Turns a raw green-route HTTP response into callback results by passing it to handleResponse,
 * with a GreenRouteStoreUpdater as the step applied to the received list.
 */
package app.basicdata.remote

import app.errors.DataCallback
import app.helpers.handleResponse
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import retrofit2.Response

class GreenRouteResponseHandler(
    private val callback: DataCallback<List<GreenRouteDTO>>,
    private val lineRepository: LineRepository,
) : (Response<List<GreenRouteDTO>>?) -> Unit {
    override fun invoke(response: Response<List<GreenRouteDTO>>?) {
        // A null response is dropped silently, so the callback hears neither data nor an error.
        if (response != null) {
            handleResponse(
                response,
                callback,
                GreenRouteStoreUpdater(
                    lineRepository = lineRepository,
                    callback = callback,
                ),
            )
        }
    }
}
