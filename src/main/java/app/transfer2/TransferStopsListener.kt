/*
 * Screen contract that is handed a transfer container together with an optional map from each
 * schedule to its intermediate stops.
 */
package app.transfer2

import app.transfer.TransferContainer
import app.transit.Schedule
import app.ui.ScreenView
import eus.euskotren.app.data.model.IntermediateStopsDTO

interface TransferStopsListener : ScreenView {

    fun setIntermediateStops(transferContainer: TransferContainer, journeyStations: Map<Schedule, List<IntermediateStopsDTO>>?)
}
