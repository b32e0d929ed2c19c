package eus.euskotren.app.features.incidences.takeCareOfTransport.form

import android.app.Activity
import android.content.Intent
import android.location.Location
import auth.AuthRepository
import app.basicdata.BasicDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.firebase.auth.j_2
import app.errors.ErrorReporter
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.features.incidences.data.model.TypeIncidencePlace
import app.helpers.ActivityNavigator
import app.helpers.ErrorType
import helpers.TransportType
import helpers.createCallback
import incidences.IncidencesInteractor
import incidencetypes.TypeIncidence
import app.stations.view.StationsView
import app.transit2.StopDetail
import user.UserLocation

class TakeCareOfTransportFormPresenter(
        takeCareOfTransportFormContract: StationsView, navigatorHelper: ActivityNavigator, basicDataUseCase: BasicDataUseCase,
        incidenceDataUseCase: IncidencesInteractor, authRepository: AuthRepository
) : EuskoTrenBasePresenter<StationsView>(takeCareOfTransportFormContract) {

    private val navigator = navigatorHelper
    private val basicDataUseCase = basicDataUseCase
    private val incidenceDataUseCase = incidenceDataUseCase
    private val authRepository = authRepository
    private var comments = ""

    lateinit var typeIncidence : TypeIncidence
    private var selectedStation: HeaderStationsDTO? = null
    private var train: NumberTrainDTO? = null

    private var location: UserLocation? = null
    private var locationName: String? = null
    private var stop: StopDetail? = null
    lateinit var typeIncidencePlace: TypeIncidencePlace




    override fun start() {
        loadArguments()
    }

    private fun observeAuthUser() {
        authRepository.getCurrentUser(
            createCallback<j_2?>({ user ->
                locationName = user?.W();
            })
        )
    }

    fun setLocation(location: Location?) {
        this.location =
            if (location != null) {
                UserLocation(locationName ?: "", location.latitude, location.longitude)
            } else {
                UserLocation(locationName ?: "")
            }
    }

    private fun sendIncidence() {
        getView()?.setLoadingVisible(true)
        incidenceDataUseCase.sendIncidence(
            typeIncidencePlace,
            typeIncidence,
            location ?: UserLocation(locationName ?: ""),
            stop, selectedStation, train,
            comments,
            object : ErrorReporter<String>() {
                override fun reportError(
                        typeView: Int?,
                        messageERROR: String?,
                        e: Throwable?,
                ) {
                    super.reportError(typeView, messageERROR, e)
                    getView()?.setLoadingVisible(false)
                    getView()?.showError(
                        messageERROR,
                        ViewDelegateV4.TypeError.ERROR_OK, e, ErrorType.FAIL_SEND_DATA.toString()
                    )
                }

                override fun handle(dataResponse: String) {
                    super.handle(dataResponse)
                    getView()?.setLoadingVisible(false)
                    getView()?.hideLoading()
                }
            }
        )
    }

    fun selectTypeIncidencePlace(typePlace: TypeIncidencePlace) {
        typeIncidencePlace = typePlace
    }

    fun loadStations() {
        getView()?.setLoadingVisible(true)
        incidenceDataUseCase.getStations(object : ErrorReporter<List<HeaderStationsDTO>>() {
            override fun reportError(
                    typeView: Int?,
                    messageERROR: String?,
                    e: Throwable?,
            ) {
                super.reportError(typeView, messageERROR, e)
                getView()?.setLoadingVisible(false)
                getView()?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, e)
            }

            override fun handle(dataResponse: List<HeaderStationsDTO>) {
                super.handle(dataResponse)
                getView()?.setLoadingVisible(false)
                navigator.openHeadersSearch(dataResponse)
            }
        }
        )
    }

    fun selectTransport(typeTransport: TransportType) {
        navigator.openLocateNumberTrain(typeTransport)
    }

    fun loadStops() {
        getView()?.setLoadingVisible(true)
        basicDataUseCase.loadAllStops(object : ErrorReporter<List<StopDetail>>() {
            override fun reportError(
                    typeView: Int?,
                    messageERROR: String?,
                    e: Throwable?,
            ) {
                getView()?.setLoadingVisible(false)
                super.reportError(typeView, messageERROR, e)
            }

            override fun handle(dataResponse: List<StopDetail>) {
                super.handle(dataResponse)
                getView()?.setLoadingVisible(false)
                if (getView() != null) {
                    navigator.openStationsSearch(dataResponse, 101)
                }
            }
        }
        )
    }

    fun loadTrains() {
        getView()?.setLoadingVisible(true)

        incidenceDataUseCase.getTrains(object : ErrorReporter<List<NumberTrainDTO>>() {
            override fun reportError(
                    typeView: Int?,
                    messageERROR: String?,
                    e: Throwable?,
            ) {
                super.reportError(typeView, messageERROR, e)
                getView()?.setLoadingVisible(false)
                getView()?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, e)
            }

            override fun handle(dataResponse: List<NumberTrainDTO>) {
                super.handle(dataResponse)
                getView()?.setLoadingVisible(false)
                navigator.openTransportSearch(dataResponse)
            }
        }
        )
    }

    fun submitWithComments(comments: String) {
        this.comments = comments
        sendIncidence()
    }

    private fun onStationResult(intent: Intent) {
        selectedStation = intent.getSerializableExtra(ActivityNavigator.searchKey) as HeaderStationsDTO
        selectedStation?.let { getView()?.showTitle(it.name) }
    }

    private fun onTrainResult(intent: Intent) {
        train = intent.getSerializableExtra(ActivityNavigator.searchKey) as NumberTrainDTO
        train?.let { getView()?.showTrainNumber(it.number.toString()) }
    }

    private fun onStopResult(intent: Intent) {
        stop = intent.getSerializableExtra(ActivityNavigator.stationKey) as StopDetail
        stop?.let { getView()?.showMessage(it.name) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Result of the stop search opened by loadStops
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    onStopResult(intent!!)
                }
                getView()?.showContent()
            }

            ActivityNavigator.requestHeadersSearch -> {
                if (resultCode == Activity.RESULT_OK) {
                    onStationResult(intent!!)
                }
                getView()?.showEmpty()
            }

            ActivityNavigator.requestTransportSearch -> {
                if (resultCode == Activity.RESULT_OK) {
                    onTrainResult(intent!!)
                }
                getView()?.refresh()
            }
        }
    }

    private fun loadArguments() {
        getView()?.getRestoredBundle()?.let { data ->
            data[ActivityNavigator.incidenceKey]?.let {
                typeIncidence = it as TypeIncidence
                getView()?.showStationDetail(typeIncidence)
                if (typeIncidence == TypeIncidence.OTHERS) {
                    getView()?.hideContent()
                }
            }
        }
        observeAuthUser()
    }

}
