package app.basicdata.remote

import app.errors.ErrorReporter
import app.helpers.handleResponse
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import retrofit2.Response

class GreenRouteResponseHandler(
    private val errorReporter: ErrorReporter<List<GreenRouteDTO>>,
    private val lineRepository: LineRepository,
) : (Response<List<GreenRouteDTO>>?) -> Unit {
    override fun invoke(response: Response<List<GreenRouteDTO>>?) {
        if (response != null) {
            handleResponse(
                response,
                errorReporter,
                GreenRouteStoreUpdater(
                    lineRepository = lineRepository,
                    errorReporter = errorReporter,
                ),
            )
        }
    }
}
