package app.basicdata.remote

import app.errors.ErrorReporter
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO

class GreenRouteErrorHandler(
    private val errorReporter: ErrorReporter<List<GreenRouteDTO>>,
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        errorReporter.reportError(null, error?.message, error)
    }
}
