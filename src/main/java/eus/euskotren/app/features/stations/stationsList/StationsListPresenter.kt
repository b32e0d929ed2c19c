/*
 * Loads the stops shown by a StationsView and filters them by name. On start it reads the restored
 * bundle: a "lineParams" Line loads that line's stops, and a "stationParams" StopDetail shows just
 * that stop. If neither gives stops, all stops are loaded. Each successful load goes through
 * setStops, which replaces the cached list and pushes it to the view, while filterStops searches
 * that cache without changing it. Load errors show a retry error, and onError repeats the line
 * load or the full load.
 */
package eus.euskotren.app.features.stations.stationsList

import app.basicdata.BasicDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import app.errors.DataCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.transit2.LineDirection
import app.transit2.Line
import app.transit2.StopDetail
import app.stations.StationsView

class StationsListPresenter(
    listContract: StationsView,
    private val navigatorHelper: ActivityNavigator,
    private val basicDataUseCase: BasicDataUseCase,
) : EuskoTrenBasePresenter<StationsView>(listContract) {

    /**
     * Last loaded list, cleared and refilled in place, so getStations returns this same instance
     * and filterStops searches it.
     */
    private var stops: MutableList<StopDetail> = arrayListOf()
    private var line: Line? = null
    private var stop: StopDetail? = null

    private fun loadAllStops() {
        basicDataUseCase.loadAllStops(object : DataCallback<List<StopDetail>>() {
            override fun reportError(
                code: Int?, message: String?, throwable: Throwable?
            ) {
                super.reportError(code, message, throwable)
                // Reported with the retry type so that a retry comes back through onError.
                getView()?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, throwable)
            }

            override fun handle(stops: List<StopDetail>) {
                super.handle(stops)
                setStops(stops)
            }
        })
    }

    private fun setStops(stopsList: List<StopDetail>) {
        this.stops.clear()
        this.stops.addAll(stopsList)
        this.showStops(this.stops)
    }

    private fun showStops(stops: List<StopDetail>) {
        getView()?.showStations(stops)
    }

    private fun loadInitialData() {
        // A null view or a missing bundle skips both keys and falls through to the full load
        // below.
        val bundle = getView()?.getRestoredBundle()

        bundle?.let {
            val lineParam = bundle.getSerializable("lineParams")

            lineParam?.let {
                line = lineParam as Line
                loadStationsForLine(line!!)
            }
            // Both keys may be present; each result goes through setStops, so whichever set runs
            // last is what the view shows.
            val stationParam = bundle.getSerializable("stationParams")

            stationParam?.let {
                this.stop = stationParam as StopDetail
                val auxList = arrayListOf<StopDetail>()
                auxList.add(stop!!)
                setStops(auxList)
            }

        }

        // With only a line, stops may still be empty here, but line is non-null so no full load
        // starts; with neither key, size is 0 and line is null, so every stop is loaded.
        if (this.stops.size == 0 && line == null) {
            loadAllStops()
        }

    }

    private fun loadStationsForLine(line: Line) {
        // Only the stops in the FORWARD direction are requested.
        basicDataUseCase.loadStopsForLine(
            line.id,
            object : DataCallback<List<StopDetail>>() {
                override fun reportError(
                    code: Int?,
                    message: String?,
                    throwable: Throwable?
                ) {
                    super.reportError(code, message, throwable)
                    getView()?.showError(message,
                        ViewDelegateV4.TypeError.ERROR_RETRY,
                        throwable
                    )
                }

                override fun handle(stationsList: List<StopDetail>) {
                    super.handle(stationsList)
                    setStops(stationsList)
                }
            }, LineDirection.FORWARD
        )
    }

    fun getStations(): List<StopDetail> {
        return stops
    }

    fun getLine(): Line? {
        return line
    }

    /**
     * A null text leaves the view unchanged; matching is a case-insensitive substring test, so
     * "AN" matches a name containing "an" and an empty text matches every stop.
     */
    fun filterStops(text: String?) {
        text?.let {
            val filteredStops = arrayListOf<StopDetail>()
            for (stop in stops) {
                if (stop.name.contains(text, true)) {
                    filteredStops.add(stop)
                }
            }
            showStops(filteredStops)
        }
    }

    fun openStopDetail(stopDetail: StopDetail) {
        // line is null unless the list was opened for a line, and it is passed as is.
        navigatorHelper.openStationDetail(stopDetail, this.line)
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        // If a line was restored, its stops are reloaded; otherwise, including when only a station
        // was restored, all stops are loaded.
        line?.let {
            loadStationsForLine(it)
        } ?: loadAllStops()
    }

    /**
     * Runs the whole initial load, including network calls, on every onStart.
     */
    override fun onStart() {
        loadInitialData()
    }
}
