/*
 * Lists the calls the presenter uses to drive the courses screen: nearest stop and departures,
 * date and time labels and pickers, origin and destination labels, snackbars and loading. A null
 * station in showOriginStation or showDestinationStation shows placeholder text.
 */
package course

import androidx.fragment.app.Fragment
import app.transit2.StopDetail
import app.ui.ScreenView
import app.transit.NextDeparture
import org.joda.time.DateTime

interface CoursesView : ScreenView {

    fun showNearestStation(station: StopDetail)

    fun showNextDepartures(nextDepartures: List<NextDeparture>)

    fun showEmptyState()

    fun setLoading(isLoading: Boolean)

    fun requestSearchTutorial()

    fun showNoInternet()

    fun showSelectedDateTime(dateTime: DateTime)

    fun showDatePicker(dateTime: DateTime)

    fun dismissSnackbar()

    fun showDateTimeLabel(dateTime: DateTime)

    fun asFragment(): Fragment

    fun checkLocationPermission()

    fun showTimePicker(dateTime: DateTime)

    fun showOriginStation(station: StopDetail?)
    fun showDestinationStation(station: StopDetail?)
}
