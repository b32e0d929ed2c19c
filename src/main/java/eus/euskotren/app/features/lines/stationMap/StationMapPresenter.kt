/*
 * Gives the station map view a map model for a transport mode and the stop closest to a location.
 * Loading goes through the basic-data use case. Its lines-with-stations result is turned into a
 * MapModel by TransportStationsHandler, which picks a builder from the mode and hands the model to
 * a DataCallback that updates the view. Opening a stop is left to the navigator.
 */
package eus.euskotren.app.features.lines.stationMap

import android.location.Location
import app.errors.DataCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import app.helpers.AppSettings
import app.helpers.createCallback
import app.map.MapModel
import app.linemap.StationMapView
import app.transit2.Line
import app.transit2.StopDetail
import app.basicdata.BasicDataUseCase
import app.basicdata.SchedulesUseCase

class StationMapPresenter(
    listContract: StationMapView,
    private val navigatorHelper: ActivityNavigator,
    private val basicDataUseCase: BasicDataUseCase,
    private val schedulesUseCase: SchedulesUseCase
) : EuskoTrenBasePresenter<StationMapView>(listContract) {

    override fun onViewReady() {
        // The first load uses the mode stored in AppSettings, and later calls to
        // loadStationsByType can switch to another mode.
        loadStationsByType(AppSettings.currentMode())
    }

    fun loadNearbyStops(typeTransport: TransportMode, location: Location) {
        // Only the first element of the pair returned on success reaches the view as the nearest
        // stop.
        schedulesUseCase.fetchClosestStopLinesByType(
            typeTransport,
            location.latitude,
            location.longitude,
            createCallback(onSuccess = { stopWithDepartures ->
                view?.onNearestStopFound(stopWithDepartures.first)
            })
        )
    }

    fun openStopDetail(stopDetail: StopDetail) = navigatorHelper.openStationDetail(stopDetail)

    fun loadStationsByType(typeTransport: TransportMode) {
        // A null model, which the handler produces for modes without a builder, is dropped, so the
        // view keeps its previous state.
        loadStations(typeTransport, createCallback(onSuccess = { mapModel ->
            mapModel?.let { model -> view?.onStateChanged(model) }
        }))
    }

    private fun loadStations(typeTransport: TransportMode, callback: DataCallback<MapModel?>) {
        basicDataUseCase.loadLinesWithStations(TransportStationsHandler(typeTransport, callback))
    }

    private class TransportStationsHandler(
        private val type: TransportMode,
        private val callback: DataCallback<MapModel?>
    ) : (List<Pair<Line, List<StopDetail>>>) -> Unit {

        override fun invoke(linesWithStations: List<Pair<Line, List<StopDetail>>>) {
            // Each of the four handled modes uses its own MapModel builder. Any other mode gives
            // null, and that null is still delivered to the callback.
            val mapModel = when (type) {
                TransportMode.RAIL_WAY -> MapModel.buildE3Model(linesWithStations)
                TransportMode.BILBAO_TRAM -> MapModel.buildTrModel(linesWithStations)
                TransportMode.VITO_TRAM -> MapModel.buildTgModel(linesWithStations)
                TransportMode.FUNI_REINETA -> MapModel.buildFeModel(linesWithStations)
                else -> null
            }

            callback.handle(mapModel)
        }
    }
}
