/*
 * Reads the stop passed to the map screen and tells the view to show it as soon as the view
 * attaches.
 */
package eus.euskotren.app.features.stations

import eus.euskotren.app.EuskoTrenBasePresenter
import app.transit2.StopDetail
import app.helpers.ActivityNavigator
import app.stations.ui.StationClickListener

class StationOnMapPresenter(stationContract: StationClickListener) : EuskoTrenBasePresenter<StationClickListener>(stationContract) {

    private fun loadStopFromArguments() {
        // Requires an attached view with an argument bundle. A bundle without a stop simply shows
        // nothing.
        val args = view?.argsBundle!!
        val stopDetail = args.getSerializable(ActivityNavigator.KEY_STATION)
        if (stopDetail != null) {
            view?.showStopOnMap(stopDetail as StopDetail)
        }
    }

    override fun onViewAttached() {
        loadStopFromArguments()
    }
}
