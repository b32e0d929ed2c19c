package app.basicdata.remote

import app.errors.ErrorReporter
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO

class GreenRouteStoreUpdater(
    private val lineRepository: LineRepository,
    private val errorReporter: ErrorReporter<List<GreenRouteDTO>>,
) : (List<GreenRouteDTO>) -> Unit {
    override fun invoke(routes: List<GreenRouteDTO>) {
        replaceRoutes(routes)
    }

    private fun replaceRoutes(routes: List<GreenRouteDTO>) {
        val routeStore = lineRepository.greenRoutes
        routeStore.clear()
        routeStore.addAll(routes)
        errorReporter.handle(routes)
    }
}
