/*
 * Supplies the station list screen by restoring a line or a single station from the view's saved
 * arguments and loading stations to match. With a line it fetches that line's stations in the
 * forward direction, and with neither argument it fetches all stops. The loaded list is kept in
 * stops, which filterStops searches by name without changing it. After an error, a retry repeats
 * whichever load fits the current line.
 */
package eus.euskotren.app.features.stations

import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import lb.StationsListContract
import oa.BasicDataUseCase
import pa.Direction
import pa.Line
import pa.Station
import tb.NavigatorHelper
import z1.ResponseCallback

class StationsListPresenter(listContract: StationsListContract,
                            private val navigator: NavigatorHelper,
                            private val basicDataUseCase: BasicDataUseCase
) : EuskoTrenBasePresenter<StationsListContract>(listContract) {

    var stop: Station? = null
    var line: Line? = null

    /**
     * Holds the full list last loaded, so each filter is run against all stations, not against the
     * previous filter's result.
     */
    var stops = mutableListOf<Station>()

    override fun onViewCreated() {
        restoreArguments()
    }

    /**
     * When both keys are present, whichever update runs last decides the list: the station sets
     * stops at once and the line's stations replace it when that callback succeeds.
     */
    private fun restoreArguments() {
        val bundle = view?.savedArguments
        bundle?.getSerializable(LINE_KEY)?.also {
            line = it as Line
            loadStationsForLine(it)
        }
        bundle?.getSerializable(STATION_KEY)?.also {
            stop = it as Station
            updateStops(listOf(stop!!))
            showStops(stops)
        }
        // A non-null line skips this even if its stations have not arrived yet, so all stops load
        // only when neither argument was found.
        if (stops.size == 0 && line == null)
            loadAllStops()
    }

    private fun loadStationsForLine(line: Line) {
        basicDataUseCase.getStations(line.id, object : ResponseCallback<List<Station>>(){
            override fun onError(code: Int?, message: String?, error: Throwable?) {
                super.onError(code, message, error)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, error)
            }

            override fun onSuccess(stationsList: List<Station>) {
                super.onSuccess(stationsList)
                updateStops(stationsList)
                showStops(stops)
            }
        }, Direction.FORWARD)
    }

    private fun loadAllStops() {
        basicDataUseCase.getAllStops(object : ResponseCallback<List<Station>>(){
            override fun onError(code: Int?, message: String?, error: Throwable?) {
                super.onError(code, message, error)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, error)
            }

            // The parameter shadows the field, which is why the field is reached through the
            // qualified this.
            override fun onSuccess(stops: List<Station>) {
                super.onSuccess(stops)
                this@StationsListPresenter.stops.clear()
                this@StationsListPresenter.stops.addAll(stops)
                showStops(this@StationsListPresenter.stops)
            }
        })
    }

    private fun updateStops(list: List<Station>) {
        this.stops.clear()
        stops.addAll(list)
    }

    private fun showStops(list: List<Station>) {
        view?.showStations(list)
    }

    /**
     * A null query leaves the shown list as it is; an empty string matches every station, and
     * "don" would match "Donostia" because case is ignored.
     */
    fun filterStops(string: String?) {
        if (string != null) {
            val filter = mutableListOf<Station>()
            stops.forEach {
                if (it.name.contains(string, true))
                    filter.add(it)
            }
            showStops(filter)
        }
    }

    fun openStopDetail(stopDetail: Station){
        // Passes the current line, which is null when the screen was opened without one.
        navigator.openStationDetail(stopDetail, line)
    }

    /**
     * The retry reloads from the same source: the line's stations when line is set, all stops
     * otherwise.
     */
    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        line?.also {
            loadStationsForLine(it)
        } ?: loadAllStops()
    }

    /**
     * Callers use these getters to build the bundle that restoreArguments reads back.
     */
    companion object {
        private val LINE_KEY = "lineParams"
        private val STATION_KEY = "stationParams"

        fun getLineKey(): String {
            return LINE_KEY
        }

        fun getStationKey(): String {
            return STATION_KEY
        }
    }


}
