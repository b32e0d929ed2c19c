/*
 * Loads the schedules and fares for a route search passed in the view's arguments, shows them, and
 * keeps the route's favourite and alert flags in sync. Control starts at onStart, which calls
 * loadData: it reads the search, fills the header and calls loadCourseDetails, which resets the
 * per-load state and calls loadSchedules. loadSchedules issues one fetch with separate callbacks
 * for schedules and rates. If the first result has no schedules, advanceToNextDay retries once for
 * the following day. courseInfo is lateinit, so readCourseInfoFromArguments must run before any
 * other method that reads it.
 */
package eus.euskotren.app.features.course.courseDetail

import android.os.Parcelable
import app.basicdata.BasicDataUseCase
import app.basicdata.SchedulesUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import coursedetail.CourseDetailView
import app.errors.DataCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import app.saved.model.SavedFavoriteInfo
import app.saved.model.SavedFavoriteType
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.AppInfoProvider
import app.helpers.ErrorType
import app.helpers.TransportMode
import app.helpers.AppSettings
import org.joda.time.DateTime
import app.saved.domain.FavouritePlanSavedUseCase
import app.search.model.SearchCourseInfo
import app.transfer.TransferContainer
import app.transit.Rate
import app.transit.Schedule
import unnamed.ReviewManager

class CourseDetailPresenter(
    contract: CourseDetailView,
    private val navigatorHelper: ActivityNavigator,
    private val basicDataUseCase: BasicDataUseCase,
    private val schedulesUseCase: SchedulesUseCase,
    private val favouritePlanSavedUseCase: FavouritePlanSavedUseCase,
    private val appInfoProvider: AppInfoProvider
) : EuskoTrenBasePresenter<CourseDetailView>(contract) {

    /**
     * Set from the plan lookup in loadFavouriteState and shown through setAlertVisible, including
     * again after each favourite toggle.
     */
    var isAlert: Boolean = false
    private lateinit var courseInfo: SearchCourseInfo
    private var transportType: TransportMode = AppSettings.currentMode()
    /**
     * first is set once the favourite lookup succeeds and second once the plan lookup succeeds;
     * nothing shown here resets them.
     */
    var loadedFlags: Pair<Boolean, Boolean> = Pair(first = false, second = false)
    /**
     * True from loadCourseDetails until the first result either triggers the next-day retry or
     * shows the review prompt. It gates both, so each happens at most once per load.
     */
    var loading: Boolean = true
    /**
     * Running total of schedules received since loadCourseDetails; advanceToNextDay does not reset
     * it.
     */
    var scheduleCount: Int = 0
    /**
     * Date actually sent to the fetch. It starts equal to courseInfo.date and is moved forward by
     * advanceToNextDay.
     */
    private lateinit var lastDate: DateTime
    var favourite: Boolean = false
    /**
     * Once the search has moved to the next day, this suppresses showing the loading indicator and
     * keeps a schedule error from clearing needsRefresh.
     */
    private var lastDateChanged: Boolean = false
    var needsRefresh: Boolean = true

    /**
     * The favourite toggle updates the UI before saving. On failure, this callback reloads the
     * stored state to restore the icon and reports the error without offering a retry.
     */
    private val favouriteCallback: DataCallback<Unit> = object : DataCallback<Unit>() {
        public override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
            super.reportError(code, message, throwable)
            loadFavouriteState()
            view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
        }

        public override fun handle(result: Unit) {
            super.handle(result)
        }
    }

    private var firstLoad: Boolean = true

    public override fun onStart() {
        loadData()
    }

    /**
     * Only ERROR_RETRY reloads the schedules; other error types get just the base handling.
     */
    public override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        if (typeError == ViewDelegateV4.TypeError.ERROR_RETRY) {
            loadCourseDetails()
        }
    }

    /**
     * Rewinds lastDate to the searched date, so a retry or reset starts from the original day.
     * lastDateChanged is left as it is.
     */
    private fun loadCourseDetails() {
        view?.showLoading()
        lastDate = courseInfo.date!!
        scheduleCount = 0
        loading = true
        loadSchedules()
    }

    private fun loadSchedules() {
        setProgressVisible(visible = true)

        // Falls back to a fixed id when the installation id is shorter than 15 characters
        val installationId = try {
            // Keeps exactly the first 15 characters. A shorter id makes substring throw, and the
            // catch turns that into the fallback.
            appInfoProvider.installationId.substring(0, 15)
        } catch (e: RuntimeException) {
            "1234567890"
        }

        val schedulesCallback = object : DataCallback<List<Schedule>>() {
            // The error is tagged FAIL_SCHEDULES with a retry option. needsRefresh is cleared only
            // while the original date is still being searched.
            public override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                super.reportError(code, message, throwable)
                view?.showError(
                    message,
                    ViewDelegateV4.TypeError.ERROR_RETRY,
                    throwable,
                    ErrorType.FAIL_SCHEDULES.toString()
                )
                setProgressVisible(visible = false)
                view?.hideProgress()
                view?.hideTransferInfo()
                if (!lastDateChanged) {
                    needsRefresh = false
                }
            }

            public override fun handle(schedules: List<Schedule>) {
                super.handle(schedules)
                // Example: a first result with 0 schedules while loading is true leads to
                // advanceToNextDay. If the next day also returns 0, the total stays 0 and loading
                // is false, so the schedule list is hidden.
                scheduleCount += schedules.size
                handleSchedules(schedules)

                if (scheduleCount > 0) {
                    setProgressVisible(visible = false)

                    view?.let { currentView ->
                        currentView.getHostActivity()?.let { currentActivity ->
                            if (loading) {
                                // Runs only when the view has a host activity. Without one,
                                // loading stays true.
                                ReviewManager.checkReviewPrompt(currentActivity)
                                loading = false
                            }
                        }

                        if (schedules.isNotEmpty()) {
                            // Line names are reported before the list is shown. An empty batch
                            // that arrives after earlier schedules shows the empty state instead.
                            val transfers = schedulesUseCase.buildTransferContainers(schedules, courseInfo)
                            reportLineNames(transfers)
                            currentView.showSchedules(transfers)
                        } else {
                            currentView.showNoSchedules()
                        }
                        // Logs only when the searched date was not advanced.
                        logScheduleSearch()
                    }
                } else {
                    if (loading) {
                        advanceToNextDay()
                        loading = false
                    } else {
                        setProgressVisible(visible = false)
                        view?.hideSchedules()
                        view?.hideProgress()
                    }
                }
            }
        }

        val ratesCallback = object : DataCallback<List<Rate>>() {
            // Rate failures get only base handling; no error is shown.
            public override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                super.reportError(code, message, throwable)
            }

            public override fun handle(rates: List<Rate>) {
                super.handle(rates)
                view?.showRatesList(rates)
            }
        }

        schedulesUseCase.fetchSchedulesAndRates(
            courseInfo.originStation,
            courseInfo.destinationStation,
            lastDate,
            transportType,
            installationId,
            schedulesCallback,
            ratesCallback
        )
    }

    /**
     * The set removes duplicate names and keeps insertion order, so onLineSelected is called once
     * per distinct line. All schedules without a line share a single empty name.
     */
    private fun reportLineNames(transfers: List<TransferContainer>) {
        val lineNames = mutableSetOf<String>()
        for (container in transfers) {
            for (schedule in container.transfer) {
                lineNames.add(schedule.schedule.line?.name ?: "")
            }
        }
        for (name in lineNames) {
            view?.onLineSelected(name)
        }
    }

    /**
     * Runs on every schedule result, including empty ones, which always hide the transfer info.
     */
    private fun handleSchedules(schedules: List<Schedule>) {
        if (hasTransferRoutes(schedules)) {
            view?.showTransferInfo()
        } else {
            view?.hideTransferInfo()
        }
    }

    /**
     * A schedule whose transfers are null counts as having no transfer route.
     */
    private fun hasTransferRoutes(schedules: List<Schedule>): Boolean {
        return schedules.any { schedule ->
            schedule.transfers?.let { transfers -> hasMixedTypes(transfers) } ?: false
        }
    }

    // True when two consecutive legs use a different transport mode
    private fun hasMixedTypes(schedules: List<Schedule>): Boolean {
        // Example: leg modes A, A, B give equal modes at i=0 and different modes at i=1, so the
        // result is true. A list of zero or one legs gives false. A null mode counts as differing
        // from any non-null mode.
        var isMixed = false
        if (schedules.size > 1) {
            for (i in 0..(schedules.size - 2)) {
                val transportMode1 = schedules[i].line?.mode
                val transportMode2 = schedules[i + 1].line?.mode
                if (transportMode1 != transportMode2) {
                    isMixed = true
                    break
                }
            }
        }
        return isMixed
    }

    /**
     * Runs on every onStart, so each start rereads the arguments and reloads from the searched
     * date.
     */
    fun loadData() {
        readCourseInfoFromArguments()
        loadCourseDetails()
    }

    private fun updateHeader() {
        // courseInfo.date must be set, or the !! throws.
        view?.showDate(courseInfo.date!!)
        view?.showStations(courseInfo.originStation, courseInfo.destinationStation)
    }

    private fun readCourseInfoFromArguments() {
        // Throws if there is no view, no argument bundle, no KEY_SEARCH entry, or a value that is
        // not a SearchCourseInfo.
        val bundle = view!!.getArgsBundle()!!
        courseInfo = bundle.getParcelable<Parcelable>(ActivityNavigator.KEY_SEARCH)!! as SearchCourseInfo
        lastDate = courseInfo.date!!

        updateHeader()
    }

    private fun logScheduleSearch() {
        // DateTime equality compares the instant and the chronology, so a next-day date never
        // matches and is not logged.
        if (lastDate == courseInfo.date) {
            view?.getContext()?.let { context ->
                AnalyticsTracker.logScheduleSearch(
                    context,
                    transportType.toString(),
                    courseInfo.originStation.name,
                    courseInfo.destinationStation.name
                )
            }
        }
    }

    /**
     * Showing the indicator is skipped once the date has moved on, but hiding always goes through.
     */
    private fun setProgressVisible(visible: Boolean) {
        if (!lastDateChanged && visible) {
            view?.setLoadingVisible(visible)
        }
        if (!visible) {
            view?.setLoadingVisible(visible)
        }
    }

    fun toggleFavourite(transportMode: TransportMode) {
        // The state flips and the icon updates before the save completes; favouriteCallback undoes
        // this on failure.
        favourite = !favourite
        view?.setFavouriteIcon(favourite)
        val favouriteType = SavedFavoriteType.FAVOURITE
        notifyFavouriteState(favourite, favouriteType)

        // The date is cleared so the saved favourite describes the route, not one day's search.
        val itemInfo = courseInfo.copy(date = null)
        val savedFavoriteInfo = SavedFavoriteInfo(transportMode, favouriteType, itemInfo)

        if (favourite) {
            favouritePlanSavedUseCase.saveFavorite(savedFavoriteInfo, favouriteCallback)
        } else {
            favouritePlanSavedUseCase.removeFavorite(savedFavoriteInfo, favouriteCallback)
        }
        view?.setAlertVisible(isAlert)
    }

    private fun notifyFavouriteState(favourite: Boolean, type: SavedFavoriteType) {
        // The snackbar appears only after both stored-state lookups have succeeded at least once.
        if (loadedFlags.first && loadedFlags.second) {
            view?.showSavedSnackbar(favourite, type)
        }
    }

    fun advanceToNextDay() {
        // Starts from the current time, takes lastDate's year and day of year, zeroes hours,
        // minutes and seconds, then adds a day. Milliseconds keep the current value. Example: day
        // 100 at 18:30 becomes day 101 at 00:00, and plusDays rolls the last day of a year into
        // the next.
        lastDate = DateTime()
            .withYear(lastDate.year)
            .withDayOfYear(lastDate.dayOfYear)
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .plusDays(1)

        lastDateChanged = true
        loadSchedules()
    }

    val isLastDateChanged: Boolean get() = lastDateChanged

    /**
     * Affects the next fetch, the analytics label and transfer navigation.
     */
    fun setTransportType(transportMode: TransportMode) {
        transportType = transportMode
    }

    fun onTransferClicked(transferContainer: TransferContainer) {
        navigatorHelper.openTransfer(transferContainer, transportType)
    }

    fun resetDetails() {
        // Clearing the flag lets the loading indicator show again for the reversed route.
        lastDateChanged = false
        needsRefresh = true

        // Swap origin and destination
        val originStation = courseInfo.originStation
        // Mutates courseInfo in place, so later saves and lookups use the reversed route.
        courseInfo.originStation = courseInfo.destinationStation
        courseInfo.destinationStation = originStation

        view?.showStations(courseInfo.originStation, courseInfo.destinationStation)
        // Favourite and alert state are reloaded for the reversed route before its schedules are
        // fetched.
        loadFavouriteState()
        loadCourseDetails()
    }

    fun loadFavouriteState() {
        // The two lookups run independently, and each sets its own half of loadedFlags when it
        // succeeds.
        favouritePlanSavedUseCase.isCourseSavedAsFavourite(
            courseInfo, object : DataCallback<Boolean>() {
                public override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                    super.reportError(code, message, throwable)
                    view?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, throwable)
                }

                public override fun handle(isFavourite: Boolean) {
                    super.handle(isFavourite)
                    favourite = isFavourite
                    view?.setFavouriteIcon(favourite)
                    loadedFlags = loadedFlags.copy(first = true)
                }
            })

        favouritePlanSavedUseCase.isCourseSavedAsPlan(
            courseInfo, object : DataCallback<Boolean>() {
                public override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                    super.reportError(code, message, throwable)
                    view?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, throwable)
                }

                public override fun handle(hasAlert: Boolean) {
                    super.handle(hasAlert)
                    isAlert = hasAlert
                    view?.setAlertVisible(isAlert)
                    loadedFlags = loadedFlags.copy(second = true)
                }
            })
    }
}
