package tram

import linetabs.LineStationsTabsFragment

/** Main's stops tab of the Bilbao tram and the Reineta funicular: the stops of the mode's line. */
class TramStopsFragment : LineStationsTabsFragment() {

    companion object {
        fun newInstance() = TramStopsFragment()
    }
}
