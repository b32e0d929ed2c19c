package app.linemap

import app.map.MapModel
import app.transit2.StopDetail
import app.ui.ScreenView

interface StationMapListener: ScreenView {
    fun onStateChanged(model: MapModel)
    fun onLineSelected(stop: StopDetail)
}
