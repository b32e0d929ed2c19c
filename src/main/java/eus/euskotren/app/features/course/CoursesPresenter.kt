/*
 * Drives a route-search screen: it keeps a departure stop, an arrival stop and an optional chosen
 * date-time, and turns them into a SearchCourseInfo for the navigator. When the view is ready it
 * loads every stop, may ask for a tutorial, checks location permission and reads the last known
 * location. A found location triggers a closest-stop request that can fill in the departure stop
 * and shows the next departures. Stop choices come back through onActivityResult, keyed by the
 * request codes, and selectDeparture and selectArrival keep the two stops consistent. Every view
 * call goes through the nullable view, so callbacks that arrive once the view is gone change state
 * but draw nothing.
 */
package eus.euskotren.app.features.course

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import eus.euskotren.app.EuskoTrenBasePresenter
import app.basicdata.BasicDataUseCase
import app.basicdata.SchedulesUseCase
import course.CoursesView
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.PreferencesHelper
import app.helpers.AppSettings
import app.helpers.TutorialHelper
import app.helpers.isAccessibilityEnabled
import app.search.model.SearchCourseInfo
import app.transit.NextDeparture
import app.transit2.StopDetail
import org.joda.time.DateTime

class CoursesPresenter(
    coursesContract: CoursesView,
    val navigator: ActivityNavigator,
    private val schedulesUseCase: SchedulesUseCase,
    private val basicDataUseCase: BasicDataUseCase,
    private val sharedPreferenceHelper: PreferencesHelper
) : EuskoTrenBasePresenter<CoursesView>(coursesContract) {

    companion object {
        /**
         * Request codes tell onActivityResult which stop a search result fills:
         * STATION_REQUEST_CODE sets the departure stop and ARRIVAL_REQUEST_CODE sets the arrival
         * stop. LOCATION_REQUEST_CODE is passed with the permission request.
         */
        const val STATION_REQUEST_CODE = 101
        const val ARRIVAL_REQUEST_CODE = 102
        const val LOCATION_REQUEST_CODE = 1001
    }

    /**
     * Guard between beginUpdate and endUpdate, so a repeated beginUpdate is ignored until
     * endUpdate resets it.
     */
    private var updating: Boolean = false

    var location: Location? = null
        private set
    var stops: List<StopDetail>? = null

    /**
     * Assigned in onViewReady before fetchCurrentLocation reads it; reading it earlier throws
     * because it is lateinit.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Stays null until the user picks a date or time; every reader falls back to the current time
     * while it is null.
     */
    var selectedDateTime: DateTime? = null
        private set

    /**
     * Set once the first closest-stop response is handled; after that setLoading no longer touches
     * the spinner and beginUpdate re-checks permission.
     */
    var dataLoaded: Boolean = false
    var departureStop: StopDetail? = null
        private set
    var arrivalStop: StopDetail? = null
        private set

    private val handler = Handler()

    private fun requestNearbyStops() {
        // Without a location fix there is nothing to query, so this returns without hiding or
        // showing the spinner.
        val loc = location ?: return

        schedulesUseCase.fetchClosestStopLines(loc.latitude,
            loc.longitude, object : DataCallback<Pair<StopDetail, List<NextDeparture>>>() {
                override fun reportError(code: Int?, message: String?, error: Throwable?) {
                    super.reportError(code, message, error)

                    setLoading(false)
                }

                override fun handle(dataResponse: Pair<StopDetail, List<NextDeparture>>) {
                    super.handle(dataResponse)
                    trackStopSelection(dataResponse.first)
                    view?.showNearestStation(dataResponse.first)

                    // The nearest stop becomes the departure only while neither stop is chosen, so
                    // it never overrides a selection the user or the two-stop pairing already
                    // made.
                    if (departureStop == null && arrivalStop == null) {
                        selectDeparture(dataResponse.first)
                    }

                    view?.showNextDepartures(dataResponse.second)

                    // Must run before dataLoaded is set: setLoading ignores calls once dataLoaded
                    // is true, so the reverse order would leave the spinner visible.
                    setLoading(false)
                    dataLoaded = true
                }
            })
    }

    fun loadAllStops() {
        val callback = object : DataCallback<List<StopDetail>>() {
            override fun handle(stopList: List<StopDetail>) {
                super.handle(stopList)

                val currentView = view ?: return

                navigator.openStationsSearch(stopList, STATION_REQUEST_CODE, currentView.asFragment())
            }
        }

        basicDataUseCase.loadAllStops(callback)
    }

    fun loadDepartureRoutes() {
        // Passes ARRIVAL_REQUEST_CODE, so the stop picked from this filtered list comes back
        // through onActivityResult as the arrival stop. The departure mode may be null when no
        // departure is chosen.
        basicDataUseCase.loadStopsByTransport(departureStop?.mode, stopsSelectionReporter(ARRIVAL_REQUEST_CODE))
    }

    // Displays a date picker so the user can select a date.
    fun showDatePicker() {
        val currentView = view ?: return

        val selectedDate = selectedDateTime ?: DateTime()

        currentView.showDatePicker(selectedDate)
    }

    // Handle the date the user selected.
    fun setDate(year: Int, month: Int, day: Int) {
        val dateTimeOfEvent = selectedDateTime ?: DateTime()

        // Fields are set in order year, month, day on Joda copies. Changing the month clamps an
        // out-of-range day first, so a current day of 31 becomes 30 in a 30-day month before the
        // new day is applied. A day that does not exist in the target month makes setCopy throw.
        selectedDateTime = dateTimeOfEvent
            .year().setCopy(year)
            .monthOfYear().setCopy(month)
            .dayOfMonth().setCopy(day)

        view?.showSelectedDateTime(selectedDateTime!!)
    }

    fun dismissDisclaimer() {
        sharedPreferenceHelper.writeBoolean(TutorialHelper.tutorialKey, true)

        // Marks the tutorial as seen so checkLocationSettings skips it from now on, then continues
        // with the permission step that the tutorial held back.
        checkLocationPermission()
    }

    fun navigateToStop(stop: StopDetail?) {
        if (stop == null) {
            return;
        }

        navigator.openStationDetail(stop)
    }

    fun beginUpdate() {
        if (updating) {
            return;
        }

        // Permission is re-checked only after the first load, so a refresh started earlier does
        // not prompt twice.
        if (dataLoaded) {
            checkLocationPermission()
        }

        updating = true

        view?.dismissSnackbar()
    }

    fun endUpdate() {
        updating = false

        view?.showEmptyState()
        view?.showNoInternet()
    }

    fun navigateToNextDeparture(originStop: StopDetail?, nextDeparture: NextDeparture) {
        val dateTimeOfEvent = selectedDateTime ?: DateTime()

        // Analytics
        view?.getContext()?.let { context -> AnalyticsTracker.logSearchHour(context, dateTimeOfEvent) }

        if (originStop == null) {
            return;
        }

        // The arrival is looked up by the departure's destination id; if no known stop matches,
        // the tap does nothing.
        val arrivalStop = stopFromDeparture(nextDeparture)
        if (arrivalStop == null) {
            return;
        }

        val searchCourseInfo = SearchCourseInfo(originStop, arrivalStop, dateTimeOfEvent)

        navigator.openCourseDetail(searchCourseInfo)
    }

    fun navigateToRoute() {
        if (!hasBothStops()) {
            return
        }

        // Without a picked date-time the search uses the moment of the tap.
        val dateTimeOfEvent = selectedDateTime ?: DateTime()

        // Analytics
        view?.getContext()?.let { context -> AnalyticsTracker.logSearchHour(context, dateTimeOfEvent) }

        val departure = departureStop!!
        val arrival = arrivalStop!!

        val searchCourseInfo = SearchCourseInfo(departure, arrival, dateTimeOfEvent)

        // Navigate to results
        navigator.openCourseDetail(searchCourseInfo)
    }

    fun swapStops() {
        // When only one stop is set, the swap moves it to the other side and leaves the first side
        // empty.
        if (arrivalStop == null && departureStop == null) {
            return;
        }

        val arrival = departureStop
        departureStop = arrivalStop

        arrivalStop = arrival

        // Both sides are redrawn after both fields change, so the view never shows a half-swapped
        // pair.
        view?.showDestinationStation(departureStop)
        view?.showOriginStation(arrivalStop)
    }

    fun showTimePicker() {
        val currentView = view ?: return

        val selectedDate = selectedDateTime ?: DateTime()

        currentView.showTimePicker(selectedDate)
    }

    // Handle the time the user selected.
    fun setTime(hour: Int, minute: Int) {
        val dateTimeOfEvent = selectedDateTime ?: DateTime()

        // Only hour and minute change; the date part and the seconds of the existing value are
        // kept.
        selectedDateTime = dateTimeOfEvent
            .hourOfDay().setCopy(hour)
            .minuteOfHour().setCopy(minute)

        view?.showSelectedDateTime(selectedDateTime!!)
    }

    fun navigateBack() {
        navigator.openAppSettings()
    }

    // Opens the station search with the loaded stops once the view is available.
    private fun stopsSelectionReporter(requestCode: Int): DataCallback<List<StopDetail>> = object :
        DataCallback<List<StopDetail>>() {
        override fun handle(stopList: List<StopDetail>) {
            super.handle(stopList)

            val currentView = view ?: return

            navigator.openStationsSearch(stopList, requestCode, currentView.asFragment())
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == STATION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null -> {

                // Handle the result
                val stationDataBundled = data.getSerializableExtra(ActivityNavigator.KEY_STATION)
                // The extra must hold a StopDetail; a missing or other-typed extra makes the cast
                // throw.
                selectDeparture(stationDataBundled as StopDetail)
            }
            requestCode == ARRIVAL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null -> {

                // Handle the result
                val stationDataBundled = data.getSerializableExtra(ActivityNavigator.KEY_STATION)
                selectArrival(stationDataBundled as StopDetail)
            }
        }
    }

    fun showCurrentTime() {
        view?.showDateTimeLabel(DateTime())
    }

    fun refresh() {
        showCurrentTime()

        // Reuses the stored location and does not fetch a new fix, so a refresh with no location
        // only updates the time label.
        requestNearbyStops()
    }

    private fun checkLocationSettings() {
        val tutorialShown: Boolean = sharedPreferenceHelper.readBoolean(TutorialHelper.tutorialKey, false)
        if (!tutorialShown) {
            // The tutorial is asked for only when the view has a context and accessibility is off.
            // In that case the permission check is left to dismissDisclaimer.
            val shouldAskForTutorial = view?.getContext()?.let { !it.isAccessibilityEnabled() } ?: false

            if (shouldAskForTutorial) {
                view?.requestSearchTutorial()

                return
            }
        }

        checkLocationPermission()
    }

    private fun stopFromDeparture(nextDeparture: NextDeparture): StopDetail? {
        // Returns null when the use case knows no stop with that id.
        return basicDataUseCase.findStopById(nextDeparture.destinationID)
    }

    private fun checkLocationPermission() {
        view?.checkLocationPermission()
    }

    private fun setLoading(status: Boolean) {
        val currentView = view ?: return

        // Once data has loaded, later refreshes run without the loading indicator.
        if (dataLoaded) {
            return
        }

        currentView.setLoading(status)
    }

    private fun hasBothStops(): Boolean {
        return departureStop != null && arrivalStop != null
    }

    fun hasLocationPermission(): Boolean {
        val currentView = view

        val context = currentView?.getContext() ?: return false

        // Permission counts as granted when either fine or coarse location is allowed. Otherwise
        // both are requested right away, and the context must be an Activity for that cast. The
        // method still returns false, so the result of the request is not seen here.
        if ((ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_REQUEST_CODE
            )

            return false
        }

        return true
    }

    private fun trackStopSelection(stop: StopDetail) {
        val currentView = view ?: return

        // Analytics
        Log.d("CoursesPresenter", "Analytics" + AppSettings.currentMode() + "/" + DateTime.now())
        // Needs a non-null context from the view, or the !! throws.
        AnalyticsTracker.logNearestDepartureNearby(currentView.getContext()!!, AppSettings.currentMode().toString(), stop.name)
    }

    fun onLocationFound(lastLocation: Location) {
        // Shows the spinner, which requestNearbyStops later hides in both its success and its
        // error callbacks.
        setLoading(true)

        // Hooray! We found it.
        location = lastLocation

        requestNearbyStops()
    }

    private fun selectArrival(stop: StopDetail) {
        arrivalStop = stop

        view?.showOriginStation(arrivalStop)

        // With no stops list, or no view to update, the departure stop is cleared.
        stops?.let { stopList ->
            if (stopList.size == 2) {
                departureStop = stopList.firstOrNull { otherStop ->
                    otherStop.id != stop.id
                }

                view?.showDestinationStation(departureStop)
            } else if (departureStop == stop) {
                departureStop = null

                view?.showDestinationStation(null)
            } else {
                Unit
            }
        } ?: run {
            departureStop = null
            view?.showDestinationStation(null)
        }
    }

    private fun selectDeparture(stop: StopDetail) {
        departureStop = stop

        view?.showDestinationStation(departureStop)

        // With no stops list, or no view to update, the arrival stop is cleared.
        stops?.let { stopList ->
            if (stopList.size == 2) {
                arrivalStop = stopList.firstOrNull { otherStop ->
                    otherStop.id != stop.id
                }

                view?.showOriginStation(arrivalStop)
            } else if (arrivalStop == stop || arrivalStop?.mode?.canConnectTo(stop.mode) == false) {
                arrivalStop = null
                view?.showOriginStation(null)
            } else {
                Unit
            }
        } ?: run {
            arrivalStop = null
            view?.showOriginStation(null)
        }
    }

    override fun onViewReady() {
        checkLocationSettings()

        // Needs a non-null view and context here, or the !! throws.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(view?.getContext()!!)

        // Called after the client is assigned above.
        fetchCurrentLocation()

        basicDataUseCase.loadAllStops(object: DataCallback<List<StopDetail>>() {
            override fun handle(stopList: List<StopDetail>) {
                stops = stopList

                // When the network has exactly two stops, both sides are filled at once. The later
                // selectArrival call reuses the pairing, which leaves the first stop as departure.
                if (stops?.size == 2) {
                    selectDeparture(stops!![0])
                    selectArrival(stops!![1])
                }
            }
        })
    }

    private fun fetchCurrentLocation() {
        if (hasLocationPermission()) {
            // The last cached fix may be null on a device with no recent location. In that case
            // only an error is logged and no nearby stops are requested.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    onLocationFound(location)
                } else {
                    Log.e("CoursesPresenter", "No se pudo obtener la ubicación")
                }
            }
        }
    }
}
