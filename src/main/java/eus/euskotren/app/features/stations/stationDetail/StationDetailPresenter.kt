/*
 * Runs a station detail screen. When the view is ready, it reads the stop and an optional line
 * from the view's argument bundle and shows them. It then loads the accessibility alert, the
 * special-schedule info and the green route, and starts a polling loop that fetches next
 * departures once a minute. The loop runs on a Handler: scheduleRefresh clears any pending run
 * before posting a new one, onPause stops it, and onResume restarts it once a stop is known.
 * Favourite state is read and toggled by blocking on flows from the favourite use case.
 */
package eus.euskotren.app.features.stations.stationDetail

import android.os.Handler
import android.util.Log
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.R
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import app.basicdata.BasicDataUseCase
import app.basicdata.SchedulesUseCase
import app.transit.NextDeparture
import app.transit2.Line
import app.transit2.StopDetail
import app.saved.domain.FavouritePlanSavedUseCase
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.AppSettings
import app.helpers.ErrorType
import app.helpers.LanguageManager
import app.helpers.TransportMode
import app.errors.DataCallback
import stationdetail.StationDetailView
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch

class StationDetailPresenter(
    stationDetailContract: StationDetailView,
    private val navigatorHelper: ActivityNavigator,
    private val schedulesUseCase: SchedulesUseCase,
    private val basicDataUseCase: BasicDataUseCase,
    private val favouriteUseCase: FavouritePlanSavedUseCase
) :
    EuskoTrenBasePresenter<StationDetailView>(stationDetailContract) {

    /**
     * Set only by readArguments when the bundle holds a stop, so onResume checks isInitialized
     * before refreshing.
     */
    lateinit var stopDetail: StopDetail
    private var selectedLine: Line? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * departure loads start on that thread.
     */
    var handler: Handler = Handler()
        private set
    /**
     * Must be set through updateTypeTransport before the first posted refresh runs, since
     * loadNextDepartures reads it.
     */
    lateinit var typeTransport: TransportMode

    // Reloads the next departures every minute
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            loadNextDepartures()
            // The runnable reposts itself, so loads repeat every 60000 ms (one minute) until
            // removeCallbacks clears it.
            handler.postDelayed(this, 60000)
        }
    }


    private fun loadGreenRoute() {
        val routeDTO = basicDataUseCase.findGreenRouteForStop(stopDetail)
        routeDTO?.let { view?.showGreenRoute(it) }
    }

    private fun loadStopAlert() {
        view?.setLoadingVisible(true)
        basicDataUseCase.checkAccessibility(stopDetail, object : DataCallback<Boolean>() {
            override fun reportError(code: Int?, message: String?, t: Throwable?) {
                view?.setLoadingVisible(false)
                super.reportError(code, message, t)
            }

            override fun handle(value: Boolean) {
                super.handle(value)
                view?.setLoadingVisible(false)
                // The view receives the inverse of the returned flag, so a false result leads to
                // showing the alert.
                view?.updateStopAlert(!value, stopDetail)
            }
        })
    }
    private fun loadStopInfo() {
        // With a special-schedule line id, the line is looked up and shown with the flag set to
        // true; otherwise the flag is false and the line is null.
        stopDetail.lineWithSpecialSchedule?.let {
            val line = basicDataUseCase.findLineById(it)
            view?.showSpecialSchedule(true, stopDetail, line)
        } ?: view?.showSpecialSchedule(false, stopDetail, null)
    }
    private fun loadNextDepartures() {
        view?.setLoadingVisible(true)
        schedulesUseCase.fetchStopLines(
            stopDetail,
            typeTransport,
            object : DataCallback<List<NextDeparture>>() {
                override fun reportError(code: Int?, message: String?, t: Throwable?) {
                    view?.setLoadingVisible(false)
                    super.reportError(code, message, t)
                    // The retry-type error is shown; a retry comes back through onError, which
                    // restarts polling.
                    view?.showError(
                        message,
                        ViewDelegateV4.TypeError.ERROR_RETRY,
                        t,
                        ErrorType.FAIL_NEXT_DEPARTURES.toString()
                    )
                }

                override fun handle(dataResponse: List<NextDeparture>) {
                    // This runs on every successful fetch, so the analytics event repeats about
                    // once a minute while the screen polls.
                    logNearestDeparture()
                    view?.setLoadingVisible(false)
                    view?.showNextDepartures(dataResponse)
                    super.handle(dataResponse)
                }
            })
    }

    private fun getAccessibilityUrl(): String {
        // Both tram modes share one URL, and rail and any unlisted mode use the train URL; without
        // a view or context the result is an empty string.
        return when (stopDetail.mode) {
            TransportMode.RAIL_WAY -> view?.getContext()?.getString(R.string.accessibility_url_train)
            TransportMode.VITO_TRAM, TransportMode.BILBAO_TRAM -> view?.getContext()?.getString(R.string.accessibility_url_trum)
            TransportMode.FUNI_REINETA -> view?.getContext()?.getString(R.string.accessibility_url_fun)
            else -> view?.getContext()?.getString(R.string.accessibility_url_train)
        } ?: ""
    }

    private fun scheduleRefresh() {
        // Removing first keeps only one chain of the runnable pending; otherwise repeated resumes
        // or errors would stack parallel minute loops.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 0)
    }


    fun loadFavourite(showSnackbar: Boolean = false) {
        // runBlocking holds the calling thread until the flow completes; catch with an empty body
        // drops errors, leaving the favourite icon unchanged.
        runBlocking {
            favouriteUseCase.isStopFavorite(stopDetail).catch { }.collect {
                view?.setFavourite(it)
                if (showSnackbar) {
                    view?.showFavouriteSnackbar(it)
                }
                Log.d("TAG", it.toString())
            }
        }

    }

    private fun logNearestDeparture() {
        view?.let {
            AnalyticsTracker.logNearestDeparture(
                it.getContext()!!,
                AppSettings.currentMode().toString(),
                stopDetail.name
            )
        }
    }

    fun readArguments() {
        // Both keys are read on their own, and polling starts only when a stop is present.
        val stopDetail = view?.getArgsBundle()?.getSerializable(ActivityNavigator.KEY_STATION)
        val line = view?.getArgsBundle()?.getSerializable(ActivityNavigator.KEY_LINE)
        if (stopDetail != null) {
            this.stopDetail = stopDetail as StopDetail
            this.showStopDetail()
            scheduleRefresh()
        }
        if (line != null) {
            selectedLine = line as Line
            showLine()
        }
        loadStopAlert()
        loadStopInfo()
        loadGreenRoute()
    }

    fun onFavouriteClicked() {
        runBlocking {
            // Each emission from the toggle flow re-reads the favourite state and asks for the
            // snackbar.
            favouriteUseCase.toggleFavouriteStop(
                AppSettings.currentMode(),
                stopDetail
            ).collect { loadFavourite(true) }
        }
    }

    fun navigateToRoute(greenRouteDTO: GreenRouteDTO) {
        // More than one route opens a selection screen; otherwise the first route's link in the
        // current language opens, so the list must hold at least one route.
        if (greenRouteDTO.routes.size > 1) {
            navigatorHelper.openSelectGreenRoute(greenRouteDTO)
        } else {
            navigatorHelper.openWebUrl(greenRouteDTO.routes[0].getLinkByLang(LanguageManager.getCurrentLanguage()))
        }
    }

    fun onAccessibilityClicked() {
        navigatorHelper.openWebUrl(this.getAccessibilityUrl())
    }

    fun updateTypeTransport(typeTransport: TransportMode) {
        this.typeTransport = typeTransport
    }

    private fun showLine() {
        view?.showLine(selectedLine!!)
    }

    private fun showStopDetail() {
        view?.showStopDetail(stopDetail)
    }

    fun onMapClicked() {
        navigatorHelper.openMapsNavigation(stopDetail)
    }

    override fun onPause() {
        handler.removeCallbacks(runnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // onResume can run before readArguments has set the stop, hence the guard.
        if (::stopDetail.isInitialized) scheduleRefresh()
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        // Any error reported to the presenter restarts polling straight away with a zero delay.
        scheduleRefresh()
    }

    override fun onViewReady() {
        readArguments()
    }

    fun onInfoClicked() {
        navigatorHelper.dialPhone(stopDetail.telephoneNumber)
    }
}
