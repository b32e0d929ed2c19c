/*
 * Runs the trip-planning screen, where the user picks an origin, a destination, a date and a time,
 * and sees the nearest stop with its next departures. The fragment is the view for a Koin-injected
 * presenter. Clicks and picker results go to the presenter, and the presenter calls back through
 * the CoursesView methods to update labels, dialogs, the list and snackbars. The host activity
 * must implement CoursesFragmentListener. Between onStart and onStop, connectivity broadcasts
 * start or stop presenter updates. Location results from the base class reach
 * presenter.onLocationFound only when the coordinates change.
 */
package course

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import app.transit2.StopDetail
import app.errors.DataCallback
import app.di.BaseLocationFragment

import app.lists.StationDetailAdapter

import eus.euskotren.app.R
import app.transit.NextDeparture
import eus.euskotren.app.features.course.CoursesPresenter

import app.helpers.AnalyticsTracker
import app.helpers.AppSettings
import app.helpers.DateUtils
import app.helpers.TransportMode
import app.helpers.TutorialHelper
import app.helpers.UiHelper
import app.helpers.ifNullRun
import app.helpers.setTextWithDescription

import java.util.Date

import org.joda.time.DateTime

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import unnamed.LocationStartFailure
import unnamed.LocationStopped
import unnamed.LocationUnavailable
import unnamed.LocationSuccess

class CoursesFragment : BaseLocationFragment<CoursesPresenter>(), CoursesView, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Set in onAttach. Any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var coursesFragmentListener: CoursesFragmentListener

    /**
     * Koin passes this fragment as the constructor parameter, which gives the presenter its view
     * to call back into.
     */
    override val presenter: CoursesPresenter by inject { parametersOf(this) }

    /**
     * The row click reads nearestStation at the moment of the click, so it passes null if no
     * nearest station has been shown yet.
     */
    private val adapter = StationDetailAdapter(limited = false) { presenter.navigateToNextDeparture(nearestStation, it) }

    /**
     * Each showSnackbar call overwrites this reference, so dismissSnackbar and showNextDepartures
     * only reach the most recent snackbar.
     */
    private var snackbar: Snackbar? = null

    /**
     * These getters call requireView().findViewById on every access. They throw if used before
     * onCreateView or after onDestroyView, and no reference outlives the view.
     */
    private val searchContainer get() = requireView().findViewById<View>(R.id.searchContainer)
    private val nearFavouritesContainer get() = requireView().findViewById<View>(R.id.nearFavouritesContainer)
    private val btnSelectOrigin get() = requireView().findViewById<View>(R.id.btnSelectOrigin)
    private val btnSelectDestination get() = requireView().findViewById<View>(R.id.btnSelectDestination)
    private val btnSwitchStops get() = requireView().findViewById<View>(R.id.btnSwitchStops)
    private val fc_send_course get() = requireView().findViewById<View>(R.id.fc_send_course)
    private val nearestStationContainer get() = requireView().findViewById<View>(R.id.nearestStationContainer)
    private val swipeContainer get() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val selectedDate get() = requireView().findViewById<AppCompatTextView>(R.id.selectedDate)
    private val selectedHour get() = requireView().findViewById<AppCompatTextView>(R.id.selectedHour)
    private val nextDepartureTime get() = requireView().findViewById<AppCompatTextView>(R.id.nextDepartureTime)
    private val originStationText get() = requireView().findViewById<AppCompatTextView>(R.id.originStationText)
    private val destinationStationText get() = requireView().findViewById<AppCompatTextView>(R.id.destinationStationText)
    private val nearestStop get() = requireView().findViewById<AppCompatTextView>(R.id.nearestStop)
    private val fc_nearest_station_name get() = requireView().findViewById<AppCompatTextView>(R.id.fc_nearest_station_name)

    /**
     * A missing extra defaults to false and counts as connected. A broadcast with
     * EXTRA_NO_CONNECTIVITY true ends presenter updates, and any other broadcast begins them.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                presenter.endUpdate()
            } else {
                presenter.beginUpdate()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Called from onViewsReady after the layout exists. The search container opens the time
     * picker, and the favourites container opens the date picker.
     */
    private fun setClickListeners() {

        searchContainer.setOnClickListener { presenter.showTimePicker() }
        nearFavouritesContainer.setOnClickListener { presenter.showDatePicker() }
        btnSelectOrigin.setOnClickListener { presenter.loadAllStops() }
        btnSelectDestination.setOnClickListener { presenter.loadDepartureRoutes() }
        btnSwitchStops.setOnClickListener { presenter.swapStops() }
        fc_send_course.setOnClickListener { presenter.navigateToRoute() }
        nearestStationContainer.setOnClickListener { onStationSelected() }
        swipeContainer.setOnRefreshListener {
            presenter.refresh()
            // The spinner is cleared right after refresh() is called, so it never waits for the
            // presenter to finish.
            swipeContainer.isRefreshing = false
        }
    }

    private fun setSearchDescription() {
        fc_send_course.contentDescription = getString(R.string.search)
    }

    /**
     * Does nothing when the fragment has no activity. Once the tutorial callback fires, the
     * presenter's disclaimer is dismissed.
     */
    private fun showSearchTutorialHint() {

        activity?.let {
            TutorialHelper.showTutorial(
                it,
                fc_send_course,
                getString(R.string.tutorial_search_button),
                object : DataCallback<Unit>() {
                    override fun handle(response: Unit) {
                        super.handle(response)
                        presenter.dismissDisclaimer()
                    }
                }
            )
        }
    }

    /**
     * Builds an indefinite snackbar with empty text and puts the inflated custom layout at index 0
     * of the snackbar's layout. The action label is made visible only when action is non-null. The
     * click listener covers the whole inflated view, not only the action text. The snackbar stays
     * until dismissed.
     */
    private fun showSnackbar(message: String, action: String?, actionFun: (() -> Unit)?) {

        snackbar = Snackbar.make(requireView(), "", Snackbar.LENGTH_INDEFINITE)

        val layout = snackbar?.view as Snackbar.SnackbarLayout?

        val textView = layoutInflater.inflate(R.layout.layout_snackbar, null)

        textView.findViewById<AppCompatTextView>(R.id.snackbarText).text = message

        if (action != null) {
            textView.findViewById<AppCompatTextView>(R.id.snackbarAction).text = action
            textView.findViewById<AppCompatTextView>(R.id.snackbarAction).visibility = View.VISIBLE
        }
        if (actionFun != null) {
            textView.setOnClickListener { actionFun.invoke() }
        }
        layout?.addView(textView, 0)

        snackbar?.show()
    }

    /**
     * Passing true resolves attribute references, so typedValue.data holds the final color value
     * from the current theme.
     */
    private fun getPrimaryColor(): Int {
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        return typedValue.data
    }


    override fun setLoading(isLoading: Boolean) {
        coursesFragmentListener.setLoading(isLoading)
    }


    /**
     * Attaches the adapter and layout manager, then tints the date and hour labels with the
     * primary color.
     */
    override fun onViewsReady() {
        super.onViewsReady()

        setSearchDescription()
        setClickListeners()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter


        selectedDate.setTextColor(getPrimaryColor())
        selectedHour.setTextColor(getPrimaryColor())
        nextDepartureTime.text = UiHelper.getNextTransportLabel(requireContext())
    }

    /**
     * For true it shows the no-internet message with no action. For false it shows the
     * location-permission message with a settings label whose click dismisses the snackbar and
     * navigates back. The non-null assertion holds because showSnackbar assigns snackbar before
     * any click can fire.
     */
    private fun showConnectionError(isNoInternetError: Boolean) {
        val message: String
        val action: String?
        val actionFun: (() -> Unit)?
        if (isNoInternetError) {
            message = getString(R.string.error_no_internet)
            action = null
            actionFun = null
        } else {
            message = getString(R.string.snackbar_location_permission_not_enabled)
            action = getString(R.string.settings)
            actionFun = { snackbar!!.dismiss(); presenter.navigateBack() }
        }
        showSnackbar(message, action, actionFun)
    }


    /**
     * Chains the tutorials: the host shows the mode tutorial first, its callback shows the search
     * hint, and that hint's callback dismisses the disclaimer.
     */
    override fun requestSearchTutorial() {
        coursesFragmentListener.showModeTutorial(object : DataCallback<Unit>() {
            override fun handle(response: Unit) {
                super.handle(response)
                showSearchTutorialHint()
            }
        })
    }

    /**
     * The date uses DateUtils' date pattern, and the time is formatted separately and inserted
     * into the hour_p string.
     */
    override fun showSelectedDateTime(dateTime: DateTime) {
        selectedDate.text = dateTime.toString(DateUtils.datePattern())
        selectedHour.text = getString(R.string.hour_p, dateTime.toString(DateUtils.timePattern()))
    }

    override fun showDateTimeLabel(dateTime: DateTime) {
        selectedDate.text = dateTime.toString(DateUtils.datePattern())
        selectedHour.text = getString(R.string.hour_p, dateTime.toString(DateUtils.timePattern()))
    }

    /**
     * The update is posted to the label's message queue, so it runs later on the UI thread. A
     * station shows in primary color and all caps with a lowercased content description. Null
     * shows the gray where_yo_go placeholder without caps.
     */
    override fun showOriginStation(station: StopDetail?) {
        originStationText.post {
            val stationText = originStationText
            if (station != null) {
                stationText.text = station.name
                stationText.contentDescription = station.name.lowercase()
                stationText.setTextColor(getPrimaryColor())
                stationText.isAllCaps = true
            } else {
                stationText.text = getString(R.string.where_yo_go)
                stationText.contentDescription = getString(R.string.where_yo_go)
                stationText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                stationText.isAllCaps = false
            }

        }
    }

    /**
     * Mirrors showOriginStation, except that the null placeholder is where_are_you.
     */
    override fun showDestinationStation(station: StopDetail?) {
        destinationStationText.post {
            val stationText = destinationStationText
            if (station != null) {
                stationText.text = station.name
                stationText.contentDescription = station.name.lowercase()
                stationText.setTextColor(getPrimaryColor())
                stationText.isAllCaps = true
            } else {
                stationText.text = getString(R.string.where_are_you)
                stationText.contentDescription = getString(R.string.where_are_you)
                stationText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                stationText.isAllCaps = false
            }
        }
    }

    /**
     * Joda months run 1 to 12 and DatePickerDialog months run 0 to 11, so March (3) opens as 2.
     * minDate is set to now, which blocks past dates.
     */
    override fun showDatePicker(dateTime: DateTime) {
        DatePickerDialog(
            requireContext(),
            this, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth
        ).apply { datePicker.minDate = Date().time }.show()
    }


    override fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    override fun asFragment(): Fragment = this

    override fun checkLocationPermission() {
        requestLocation()
    }

    /**
     * The true argument selects 24-hour input, which matches the hourOfDay value passed back in
     * onTimeSet.
     */
    override fun showTimePicker(dateTime: DateTime) {
        TimePickerDialog(context, this, dateTime.hourOfDay, dateTime.minuteOfHour, true).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_courses, container, false)
    }


    /**
     * The cast throws ClassCastException if the hosting activity does not implement
     * CoursesFragmentListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        coursesFragmentListener = context as CoursesFragmentListener
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the receiver only fires while the fragment is
        // started.
        activity?.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStop() {
        // The receiver is unregistered before super.onStop, matching the registration made after
        // super.onStart.
        activity?.unregisterReceiver(connectivityReceiver)
        super.onStop()
    }

    /**
     * Stays null until showNearestStation runs. It is passed as is to navigateToStop and to
     * departure clicks.
     */
    private var nearestStation: StopDetail? = null

    /**
     * Stores the station for later clicks, gives its mode to the adapter, colors the name by
     * transport mode and logs both mode and stop views.
     */
    override fun showNearestStation(station: StopDetail) {
        nearestStation = station


        nearestStop.text = getString(R.string.nearest_stop)
        adapter.mode = station.mode
        fc_nearest_station_name.setTextWithDescription(station.name)
        fc_nearest_station_name.setTextColor(ContextCompat.getColor(requireContext(), TransportMode.colorRes(station.mode)))


        logModeView(AppSettings.currentMode())
        logStopView(station)
    }

    /**
     * Keeps the nearest_stop heading and adds the no_location text on a second line.
     */
    private fun showLocationUnavailable() {
        nearestStop?.let { tv ->
            tv.text = getString(R.string.nearest_stop) + "\n" + getString(R.string.no_location)
        }
        logModeView(AppSettings.currentMode())
    }

    /**
     * Empties the label and shows the location-permission snackbar through
     * showConnectionError(false).
     */
    private fun showLocationCleared() {
        nearestStop?.let { tv ->
            tv.text = ""
            showConnectionError(false)
        }
        logModeView(AppSettings.currentMode())
    }

    private fun onStationSelected() {
        presenter.navigateToStop(nearestStation)
    }

    /**
     * Fresh departures dismiss any error snackbar. The list is copied into a mutable list for the
     * adapter.
     */
    override fun showNextDepartures(nextDepartures: List<NextDeparture>) {
        snackbar?.dismiss()
        adapter.setDepartures(nextDepartures.toMutableList())
    }

    /**
     * When no current mode is set, nothing is logged.
     */
    private fun logModeView(mode: TransportMode?) {
        mode?.let {
            AnalyticsTracker.logModeView(requireContext(), it.toString())
        }
    }

    private fun logStopView(station: StopDetail) {
        AnalyticsTracker.logStopView(requireContext(), station.name)
    }

    override fun showEmptyState() {
        adapter.setDepartures(emptyList())
    }

    override fun showNoInternet() {
        showConnectionError(true)
    }

    /**
     * On every resume with no chosen date-time, the presenter shows the current time. A user's
     * selection is kept across resumes.
     */
    override fun onResume() {
        super.onResume()
        ifNullRun(presenter.selectedDateTime) { presenter.showCurrentTime() }
    }

    /**
     * A success forwards the location. A start failure, or an unavailable status with available
     * false, shows the no-location text. A stop clears the label and shows the snackbar. An
     * unavailable status with available true is ignored.
     */
    private fun requestLocation() {
        startLocation { locationStatus ->
            when (locationStatus) {
                is LocationSuccess -> onLocationChanged(locationStatus.location)
                is LocationStartFailure -> showLocationUnavailable()
                is LocationStopped -> showLocationCleared()
                is LocationUnavailable -> if (!locationStatus.available) showLocationUnavailable()
            }
        }
    }

    /**
     * A null location is ignored. The first location always reaches the presenter. After that, the
     * coordinates must differ exactly, so a repeat of the same latitude and longitude triggers no
     * call.
     */
    private fun onLocationChanged(location: Location?) {
        Log.d("CoursesFragment", "OnLocationChanged")
        location?.let {
            val lastLocation = presenter.location
            if (lastLocation != null) {
                if (lastLocation.longitude != it.longitude || lastLocation.latitude != it.latitude) {
                    presenter.onLocationFound(it)
                }
            } else {
                presenter.onLocationFound(it)
            }
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        // Converts the picker's 0-based month back to 1-based, so January arrives as 0 and is
        // passed as 1.
        presenter.setDate(year, month + 1, day)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        presenter.setTime(hourOfDay, minute)
    }
}
