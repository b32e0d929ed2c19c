/*
 * Replaces the repository's green-route list with a freshly received one, then passes the same
 * list to the callback.
 */
package app.basicdata.remote

import app.errors.DataCallback
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO

class GreenRouteStoreUpdater(
    private val lineRepository: LineRepository,
    private val callback: DataCallback<List<GreenRouteDTO>>,
) : (List<GreenRouteDTO>) -> Unit {
    override fun invoke(routes: List<GreenRouteDTO>) {
        replaceRoutes(routes)
    }

    private fun replaceRoutes(routes: List<GreenRouteDTO>) {
        val routeStore = lineRepository.greenRoutes
        // Clearing first means the store holds only the latest routes, never old ones mixed in.
        routeStore.clear()
        routeStore.addAll(routes)
        callback.handle(routes)
    }
}
