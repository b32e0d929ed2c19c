/*
 * View contract through which the presenter delivers the bus lines to display.
 */
package busLines

import app.transit2.BusLineItem
import app.ui.ScreenView

interface BusLinesContract : ScreenView {
    fun showBusLines(busLines: List<BusLineItem>)
}
