/*
 * Declares what the station detail presenter can ask its screen to show: the stop, its favourite
 * state, next departures, a line, a green route, a stop alert and a special schedule.
 */
package stationdetail

import app.transit.NextDeparture
import app.transit2.Line
import app.transit2.StopDetail
import app.ui.ScreenView
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO

interface StationDetailView : ScreenView {
    fun showStopDetail(stopDetail: StopDetail)
    fun setFavourite(isFavourite: Boolean)
    fun showNextDepartures(dataResponse: List<NextDeparture>)
    fun showFavouriteSnackbar(isAdded: Boolean)
    fun showLine(line: Line)
    fun showGreenRoute(greenRouteDTO: GreenRouteDTO)
    fun updateStopAlert(showAlertView: Boolean, stopDetail: StopDetail)
    fun showSpecialSchedule(isSpecialSchedule: Boolean, stopDetail: StopDetail, line: Line?)
}
