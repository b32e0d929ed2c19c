/*
 * Drives a station detail screen by reading a station and an optional line from the view's
 * arguments, showing them, loading the favourite state and starting a departures refresh loop. The
 * loop runs on a Handler: the first fetch is queued at once and each run re-posts itself 60
 * seconds later. onPause stops the loop and onResume restarts it only once stopDetail is set, so
 * readArguments has to find a station before any departures load. Toggling the favourite saves
 * through the favourite use case and then re-reads the observed favourite state so the view shows
 * the change.
 */
package eus.euskotren.app.features.stations

import android.os.Handler
import android.util.Log
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.helpers.ErrorKey
import eus.euskotren.app.helpers.StationArgs
import eus.euskotren.app.helpers.ThemeHelper
import gb.FavouritePlanSavedUseCase
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.runBlocking
import la.Departure
import lb.StationDetailContract
import oa.BasicDataUseCase
import oa.SchedulesUseCase
import pa.Line
import pa.Station
import app.helpers.AnalyticsTracker
import tb.NavigatorHelper
import z1.ResponseCallback

class StationDetailPresenter (stationDetailContract: StationDetailContract, private val navigator: NavigatorHelper,
                              private val schedulesUseCase: SchedulesUseCase, private val basicDataUseCase: BasicDataUseCase,
                              val favouriteUsedCase: FavouritePlanSavedUseCase
) : EuskoTrenBasePresenter<StationDetailContract>(stationDetailContract) {

    /**
     * Assigned only in readArguments when a station argument exists; departures, favourites and
     * navigation all read it and need it set first.
     */
    lateinit var stopDetail: Station
    var line: Line? = null

    /**
     * Only updateTypeTransport assigns it, and loadDepartures reads it on every tick, so it must
     * be set before the first queued fetch runs.
     */
    lateinit var typeTransport: StationArgs

    //CUANDO uses la detail y usas la refresh tira de esta variable
    var handler = Handler()

    // Recarga las salidas cada minuto
    private var refreshRunnable = object : Runnable {
        override fun run() {
            loadDepartures()
            // The next run is posted right after the request starts, not after it answers, so
            // ticks stay 60 seconds apart whatever the response time.
            handler.postDelayed(this, 60000L)
        }
    }

    private fun loadDepartures() {
        view?.setLoading(true)
        schedulesUseCase.getDepartures(stopDetail, typeTransport , object  : ResponseCallback<List<Departure>>() {
            override fun onSuccess(dataResponse: List<Departure>) {
                logNearestDeparture()
                getView()?.setLoading(false)
                view?.showDepartures(dataResponse)
                super.onSuccess(dataResponse)
            }

            override fun onError(code: Int?, message: String?, error: Throwable?) {
                getView()?.setLoading(false)
                super.onError(code, message, error)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, error, ErrorKey.FAIL_NEXT_DEPARTURES.toString())
            }
        })
    }

    private fun startRefresh(){
        // Clearing pending runs first keeps a single loop alive; otherwise each call from onResume
        // or a retry would add another chain and fetch more than once a minute.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 0)
    }

    /**
     * A retry from the error view restarts the whole loop, which fetches again straight away.
     */
    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        startRefresh()
    }

    /**
     * The caller is blocked until the observed flow completes; failures are swallowed by catch, so
     * the view keeps its previous favourite state.
     */
    fun checkFavourite(fromUserInteraction: Boolean = false) {
        runBlocking {
            favouriteUsedCase.observeFavourite(stopDetail)
                .catch {
                    // los errores se ignoran
                }
                .collect { navigationFavourite ->
                    view?.setFavourite(navigationFavourite)

                    // Only toggleFavourite passes true, so plain state checks update the icon
                    // without showing the change notice.
                    if (fromUserInteraction) {
                        // Solo cuando cambia desde interacción del usuario
                        view?.showFavouriteChanged(navigationFavourite)
                    }

                    Log.d("TAG", navigationFavourite.toString())
                }
        }
    }

    private fun logNearestDeparture(){
        view?.let {
            // Runs on each successful departures fetch, so the station name and theme are reported
            // once per refresh tick.
            AnalyticsTracker.logNearestDeparture(it.getContext()!!, ThemeHelper.getCurrentTheme().toString(), stopDetail.name)
        }
    }

    fun toggleFavourite() {
        runBlocking {
            val currentTheme = ThemeHelper.getCurrentTheme()
            // Each value emitted by the save flow triggers a re-read of the favourite state with
            // the change notice enabled.
            favouriteUsedCase.saveFavourite(currentTheme, stopDetail).collect {
                checkFavourite(fromUserInteraction = true)
            }
        }
    }

    fun openAccessibilityInfo(){
        navigator.openUrl("https://www.transit-operator.example/tren/accesibilidad")
    }

    fun updateTypeTransport(transport: StationArgs){
        this.typeTransport = transport
    }

    override fun onViewCreated() {
        readArguments()
        //load de departures data
    }


    override fun onPause() {
        //Nos salimos de la pantalla
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Without this guard a resume before a station was read would queue a fetch that reads the
        // unset lateinit field and throws.
        if (::stopDetail.isInitialized) startRefresh()
    }

    private fun showLine() {
        view?.showLine(line!!)
    }

    private fun showStopDetail() {
        view?.showStopDetail(stopDetail)
    }

    private fun loadFavouriteState() {
        // The error branch only defers to the base callback, so a failed lookup leaves the view's
        // favourite state untouched.
        basicDataUseCase.isFavourite(stopDetail, object: ResponseCallback<Boolean>() {

            override fun onSuccess(isFavourite: Boolean) {
                super.onSuccess(isFavourite)
                getView()?.setFavouriteState(isFavourite)
            }

            override fun onError(code: Int?, message: String?, error: Throwable?) {
                super.onError(code, message, error)
            }
        })

    }


    /**
     * stopDetail is assigned before startRefresh queues the first fetch, and loadFavouriteState
     * reads stopDetail as well.
     */
    private fun readArguments() {
        val arguments = view?.getArguments()
        val stopArg = arguments?.getSerializable(NavigatorHelper.ArgumentKeys.stopKey())
        val lineArg = arguments?.getSerializable(NavigatorHelper.ArgumentKeys.lineKey())
        if (stopArg != null) {
            stopDetail = stopArg as Station
            showStopDetail()
            //Si tenemos stopArg podemos cargar departures
            startRefresh()
        }
        if (lineArg != null) {
            line = lineArg as Line
            showLine()
        }

        loadFavouriteState()
    }


    fun openStopLocation() {
        navigator.openLocation(stopDetail.location)
    }

    fun openStationInfo() {
        navigator.openStationInfo(stopDetail)
    }

}
