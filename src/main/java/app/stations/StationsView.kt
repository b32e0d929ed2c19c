/*
 * Contract that lets a presenter deliver stops to its screen.
 */
package app.stations

import app.transit2.StopDetail
import app.ui.ScreenView

interface StationsView : ScreenView {
    
    fun showStations(stations: List<StopDetail>)
    
}
