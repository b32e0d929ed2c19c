/*
 * Reports any green-route request failure to the callback with a null first argument and the
 * error's message, null when the error is null.
 */
package app.basicdata.remote

import app.errors.DataCallback
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO

class GreenRouteErrorHandler(
    private val callback: DataCallback<List<GreenRouteDTO>>,
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        callback.reportError(null, error?.message, error)
    }
}
