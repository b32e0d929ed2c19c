/*
 * Drives a screen listing train schedules between an origin and a destination, starting from the
 * date in the search data that is read from the view's bundle when the view is created. Schedules
 * are requested starting at that date. If the first day returns nothing, one follow-up request is
 * made for the next day. That process is tracked by lastDate, isNextDay, canAdvanceDay and
 * loadedCount. Favourite and alert state are checked separately, and each check sets one half of
 * loadingFlags. Swapping stations, or an error handled with the retry type, restarts the schedule
 * load from the search date.
 */
package eus.euskotren.app.features.course

import android.os.Bundle
import callbacks.ResponseCallback
import com.baturamobile.mvp.v4.ViewDelegateV4
import coursedata.SearchData
import coursedata.TransferContainer
import courseviews.CourseDetailContract
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.saved.SavedType
import eus.euskotren.app.helpers.DataUtils
import eus.euskotren.app.helpers.ErrorKey
import eus.euskotren.app.helpers.StationArgs
import eus.euskotren.app.helpers.ThemeHelper
import favouritedata.FavouriteRequest
import favourites.FavouritePlanSavedUseCase
import firstload.FirstLoadHelper
import org.joda.time.DateTime
import schedules.Rate
import schedules.Schedule
import tools.MapLauncher
import tools.NavigatorHelper
import usecases.BasicDataUseCase
import usecases.SchedulesUseCase

class CourseDetailPresenter(
    coursedetailContract: CourseDetailContract,
    private val navigatorHelper: NavigatorHelper,
    basicDataUseCase: BasicDataUseCase,
    private val schedulesUseCase: SchedulesUseCase,
    private val favouritePlanSavedUseCase: FavouritePlanSavedUseCase,
    private val dataUtilsInstallationID: DataUtils
) : EuskoTrenBasePresenter<CourseDetailContract>(coursedetailContract) {

    /**
     * Date currently being requested. It starts as the search date and moves forward one day in
     * advanceToNextDay, and notifyTransferUpdate compares it with courseInfo.date.
     */
    lateinit var lastDate: DateTime
    lateinit var courseInfo: SearchData
    /**
     * Flipped by toggleFavourite before the save or delete reply arrives, and overwritten when a
     * favourite check succeeds.
     */
    var isFavourite = false
    var hasAlerts = false
    /**
     * Allows one automatic jump to the next day per refresh. It is cleared after the first
     * non-empty result or after that jump, and set again in refreshSchedules.
     */
    var canAdvanceDay = true
    /**
     * Set when a next-day request starts. While it is true, setLoading never shows the spinner and
     * fetch errors skip onSchedulesEmpty. Only swapStations sets it back to false.
     */
    var isNextDay = false
        private set
    /**
     * first means the favourite check succeeded and second means the alert check succeeded.
     * updateFavouriteState needs both, and nothing here resets them to false.
     */
    var loadingFlags = Pair(false, false)
    /**
     * Read from ThemeHelper when the presenter is built and replaced only through
     * updateTypeTransport. It is passed to the schedule request, the map launch and transfer
     * navigation.
     */
    var typeTransport: StationArgs = ThemeHelper.getCurrentTransport()
        private set
    /**
     * Running total of schedules received since the last refresh. For example, 0 on the search
     * date and then 4 on the next day gives 4, so any later empty reply counts as "no more" rather
     * than "none".
     */
    var loadedCount = 0

    override fun onViewCreated() {
        // loadSearchData must run first, because refreshSchedules reads courseInfo, which is
        // lateinit until then.
        loadSearchData()
        refreshSchedules()
    }

    private fun refreshSchedules() {
        // Clears the shown rows and resets the date, the count and the day-jump permission, so
        // every refresh starts again from the search date.
        getViewContract()?.clearSchedules()
        lastDate = courseInfo.date!!
        loadedCount = 0
        canAdvanceDay = true
        fetchSchedules()
    }

    private fun fetchSchedules() {
        setLoading(true)
        // Falls back to a fixed id when the installation id is missing or shorter than 15 characters
        val uniqueDeviceId = try {
            dataUtilsInstallationID.getInstallationId()!!.substring(0, 15)
        } catch (ex: RuntimeException) {
            FAKE_UNIQUE_ID
        }

        // The first callback receives schedules and the second receives rates. Rates go to the
        // view on their own, whatever the schedule outcome.
        schedulesUseCase.getSchedules(
            courseInfo.origin,
            courseInfo.destination,
            lastDate,
            typeTransport,
            uniqueDeviceId,
            object : ResponseCallback<List<Schedule>>() {
                override fun onError(code: Int?, message: String?, throwable: Throwable?) {
                    super.onError(code, message, throwable)
                    // The retry error type is the one the onError override below answers by
                    // reloading schedules.
                    getViewContract()?.showError(
                        message,
                        ViewDelegateV4.TypeError.ERROR_RETRY,
                        throwable,
                        ErrorKey.FAIL_SCHEDULES.toString()
                    )
                    setLoading(loading = false)
                    getViewContract()?.showNoSchedules()
                    if (!isNextDay) {
                        onSchedulesEmpty(false)
                    }
                }

                override fun onSuccess(dataResponse: List<Schedule>) {
                    super.onSuccess(dataResponse)
                    // The count accumulates across the search day and the next day, so the check
                    // below stays positive once anything has arrived.
                    loadedCount += dataResponse.size
                    if (loadedCount > 0) {
                        setLoading(loading = false)
                        getViewContract()?.let {
                            val hostActivity = it.getHostActivity()
                            // On the first non-empty result, FirstLoadHelper runs and
                            // canAdvanceDay is cleared, so a later empty reply cannot move to yet
                            // another day.
                            if (hostActivity != null && canAdvanceDay) {
                                FirstLoadHelper.onFirstLoad(hostActivity)
                                canAdvanceDay = false
                            }

                            if (dataResponse.isNotEmpty()) {
                                it.showSchedules(
                                    schedulesUseCase.mapSchedules(dataResponse, courseInfo)
                                )
                            } else {
                                it.showNoMoreSchedules()
                            }
                            // Acts only while lastDate still equals the search date.
                            notifyTransferUpdate()
                        }
                    } else {
                        // If the search date returns 0 schedules while canAdvanceDay is true, the
                        // next day is fetched. If that reply is also empty, canAdvanceDay is
                        // false, so the list is hidden and the empty state is shown.
                        if (canAdvanceDay) {
                            advanceToNextDay()
                            canAdvanceDay = false
                        } else {
                            setLoading(loading = false)
                            getViewContract()?.setSchedulesVisible(false)
                            getViewContract()?.showNoSchedules()
                        }
                    }
                }
            },
            object : ResponseCallback<List<Rate>>() {
                override fun onError(code: Int?, message: String?, throwable: Throwable?) {
                    super.onError(code, message, throwable)
                }

                override fun onSuccess(dataResponse: List<Rate>) {
                    super.onSuccess(dataResponse)
                    getViewContract()?.showRates(dataResponse)
                }
            }
        )
    }

    fun onSchedulesEmpty(advanceToNextDay: Boolean) {
    }

    private fun loadSearchData() {
        // The view, the bundle and its SEARCH_DATA parcel are all required; if any is missing,
        // this throws.
        val bundle: Bundle = getViewContract()!!.getBundle()!!
        courseInfo = bundle.getParcelable(NavigatorHelper.SEARCH_DATA)!!
        lastDate = courseInfo.date!!
        updateCourseView()
    }

    private fun notifyTransferUpdate() {
        // Opens MapLauncher with the transport and station names only when the results belong to
        // the search date itself, not the next-day fallback.
        if (lastDate == courseInfo.date) {
            getViewContract()?.getContext()?.let {
                MapLauncher.launch(
                    it,
                    typeTransport.toString(),
                    courseInfo.origin.name,
                    courseInfo.destination.name
                )
            }
        }
    }

    /**
     * Showing the spinner is suppressed during a next-day load, while hiding it is always passed
     * to the view.
     */
    private fun setLoading(loading: Boolean) {
        if (!isNextDay && loading) {
            getViewContract()?.showLoading(loading)
        }

        if (!loading) {
            getViewContract()?.showLoading(loading)
        }
    }

    /**
     * Shared by save and delete. On failure it re-runs both checks, so a successful check replaces
     * the flipped isFavourite, and it uses ERROR_OK, which the onError override below does not
     * treat as a reload.
     */
    private val favouriteCallback = object : ResponseCallback<Unit>() {
        override fun onError(code: Int?, message: String?, throwable: Throwable?) {
            super.onError(code, message, throwable)
            loadFavouriteAndAlerts()
            getViewContract()?.let {
                it.showError(
                    message,
                    ViewDelegateV4.TypeError.ERROR_OK,
                    throwable
                )
            }
        }

        override fun onSuccess(dataResponse: Unit) {
            super.onSuccess(dataResponse)
        }
    }

    private fun updateFavouriteState(favourite: Boolean, type: SavedType) {
        // Reaches the view only after both checks in loadFavouriteAndAlerts have succeeded at
        // least once.
        if (loadingFlags.first && loadingFlags.second) {
            getViewContract()?.showSavedState(favourite, type)
        }
    }

    private fun updateCourseView() {
        getViewContract()?.showDate(courseInfo.date!!)
        getViewContract()?.showStations(courseInfo.origin, courseInfo.destination)
    }

    /**
     * The parameter shadows the typeTransport field and is what goes into the request. The course
     * is copied with its date set to null, so the stored request carries no date.
     */
    fun toggleFavourite(typeTransport: StationArgs) {
        isFavourite = !isFavourite
        getViewContract()?.showFavourite(isFavourite)
        updateFavouriteState(isFavourite, SavedType.FAVOURITE)
        val request: FavouriteRequest = FavouriteRequest(
            typeTransport,
            SavedType.FAVOURITE,
            courseInfo.copy(date = null)
        )
        if (isFavourite) {
            favouritePlanSavedUseCase.saveFavourite(request, favouriteCallback)
        } else {
            favouritePlanSavedUseCase.deleteFavourite(request, favouriteCallback)
        }
        getViewContract()?.showAlerts(hasAlerts)
    }

    /**
     * Builds the new date from the current clock with lastDate's year and day of year, set to
     * midnight, then adds one day. For example, lastDate at 14:30 on 10 March gives 00:00 on 11
     * March.
     */
    fun advanceToNextDay() {
        val newDate = DateTime()
            .withYear(lastDate.year)
            .withDayOfYear(lastDate.dayOfYear)
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .plusDays(1)
        lastDate = newDate
        // Set before the fetch, so the spinner stays hidden for this load.
        isNextDay = true
        fetchSchedules()
    }

    fun updateTypeTransport(typeTransport: StationArgs) {
        this.typeTransport = typeTransport
    }

    fun openTransfer(transferContainer: TransferContainer) {
        navigatorHelper.navigateToTransfer(transferContainer, typeTransport)
    }

    /**
     * Swaps the stations in place on courseInfo, so its date is kept and refreshSchedules restarts
     * from it. Clearing isNextDay lets the spinner show again.
     */
    fun swapStations() {
        isNextDay = false
        val from = courseInfo.origin
        courseInfo.origin = courseInfo.destination
        courseInfo.destination = from
        getViewContract()?.showStations(courseInfo.origin, courseInfo.destination)
        loadFavouriteAndAlerts()
        refreshSchedules()
    }

    /**
     * The two checks run independently. Each success updates only its own flag, its own view state
     * and its half of loadingFlags, and errors use the retry type.
     */
    fun loadFavouriteAndAlerts() {
        favouritePlanSavedUseCase.checkFavourite(courseInfo, object : ResponseCallback<Boolean>() {
            override fun onError(code: Int?, message: String?, throwable: Throwable?) {
                super.onError(code, message, throwable)
                getViewContract()?.let {
                    it.showError(
                        message,
                        ViewDelegateV4.TypeError.ERROR_RETRY,
                        throwable
                    )
                }
            }

            override fun onSuccess(dataResponse: Boolean) {
                super.onSuccess(dataResponse)
                isFavourite = dataResponse
                getViewContract()?.showFavourite(isFavourite)
                loadingFlags = loadingFlags.copy(first = true)
            }
        })

        favouritePlanSavedUseCase.checkAlerts(courseInfo, object : ResponseCallback<Boolean>() {
            override fun onError(code: Int?, message: String?, throwable: Throwable?) {
                super.onError(code, message, throwable)
                getViewContract()?.let {
                    it.showError(
                        message,
                        ViewDelegateV4.TypeError.ERROR_RETRY,
                        throwable
                    )
                }
            }

            override fun onSuccess(dataResponse: Boolean) {
                super.onSuccess(dataResponse)
                hasAlerts = dataResponse
                getViewContract()?.showAlerts(hasAlerts)
                loadingFlags = loadingFlags.copy(second = true)
            }
        })
    }

    /**
     * Retry errors reload schedules from the search date; other error types only reach the base
     * handler.
     */
    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        if (typeError == ViewDelegateV4.TypeError.ERROR_RETRY) {
            refreshSchedules()
        }
    }

    companion object {
        private const val FAKE_UNIQUE_ID = "1234567890"
    }
}
