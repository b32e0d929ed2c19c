/*
 * Declares callbacks for map state changes and a found nearest stop.
 */
package app.linemap

import app.map.MapModel
import app.transit2.StopDetail
import app.ui.ScreenView

interface StationMapView: ScreenView {
    fun onStateChanged(model: MapModel)
    fun onNearestStopFound(stop: StopDetail)
}
