/*
 * Drives a form for reporting a transport incidence. The user picks a place type, then a stop,
 * station or train on search screens that the navigator opens. The picks come back through
 * onActivityResult, where they are stored in fields and shown on the view. Submission runs in two
 * steps: setComments stores the text, raises sendRequested and asks the view for a location, and
 * the next onLocation call sends every collected field through the interactor. The user id is
 * filled in asynchronously once the arguments are loaded. Each loader shows the loading indicator
 * and hides it again on success or error.
 */
package eus.euskotren.app.features.incidences.takeCareOfTransport.form

import android.app.Activity
import android.content.Intent
import android.location.Location
import auth.AuthRepository
import app.basicdata.BasicDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.firebase.auth.FirebaseUser
import app.errors.DataCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.features.incidences.data.model.TypeIncidencePlace
import app.helpers.ActivityNavigator
import app.helpers.ErrorType
import app.helpers.TransportMode
import app.helpers.createCallback
import interactor.IncidencesInteractor
import incidences.TypeIncidence
import contracts.TakeCareOfTransportFormContract
import app.transit2.StopDetail
import app.location.UserLocation

class TakeCareOfTransportFormPresenter(
        takeCareOfTransportFormContract: TakeCareOfTransportFormContract, private val navigator: ActivityNavigator, private val basicDataUseCase: BasicDataUseCase,
        private val incidenceDataUseCase: IncidencesInteractor, private val authRepository: AuthRepository
) : EuskoTrenBasePresenter<TakeCareOfTransportFormContract>(takeCareOfTransportFormContract) {

    /**
     * Starts empty, so a send with no typed text still passes a non-null string.
     */
    private var comments = ""

    /**
     * Assigned only from the restored bundle in loadArguments, and read by sendIncidence; reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var typeIncidence : TypeIncidence
    private var selectedStation: HeaderStationsDTO? = null
    private var train: NumberTrainDTO? = null

    /**
     * Written only in onLocation, just before the send.
     */
    private var location: UserLocation? = null
    /**
     * Stays null until the auth callback answers or when no user is signed in; every UserLocation
     * built here then gets "" instead.
     */
    private var userId: String? = null
    private var stop: StopDetail? = null
    /**
     * Set only by onTypePlaceSelected, which must run before a send because sendIncidence reads
     * it.
     */
    lateinit var typeIncidencePlace: TypeIncidencePlace
    /**
     * Gate that links a location reply to a send request, so location callbacks the user did not
     * trigger are ignored.
     */
    private var sendRequested = false




    override fun onViewReady() {
        loadArguments()
    }

    /**
     * A null user sets userId to null, which later falls back to "".
     */
    private fun observeAuthUser() {
        authRepository.getCurrentUser(
            createCallback<FirebaseUser?>({ user ->
                userId = user?.uid
            })
        )
    }

    /**
     * For example, setComments raises the flag and then onLocation(loc) sends once; a second
     * onLocation call returns here because the flag was already cleared.
     */
    fun onLocation(location: Location?) {
        if (!sendRequested) return
        // Cleared before the send, so repeated location updates cannot submit the same report
        // twice.
        sendRequested = false
        this.location =
            if (location != null) {
                UserLocation(userId ?: "", location.latitude, location.longitude)
            } else {
                // No fix is available, so this location carries only the user id.
                UserLocation(userId ?: "")
            }
        sendIncidence()
    }

    private fun sendIncidence() {
        getView()?.setLoadingVisible(true)
        // Passes whatever stop, station and train have been picked so far, each of which may still
        // be null.
        incidenceDataUseCase.sendIncidence(
            typeIncidencePlace,
            typeIncidence,
            location ?: UserLocation(userId ?: ""),
            stop, selectedStation, train,
            comments,
            object : DataCallback<String>() {
                override fun reportError(
                        code: Int?,
                        message: String?,
                        throwable: Throwable?,
                ) {
                    super.reportError(code, message, throwable)
                    getView()?.setLoadingVisible(false)
                    // The error is tagged FAIL_SEND_DATA so the view can tell a failed send apart
                    // from a failed list load.
                    getView()?.showError(
                        message,
                        ViewDelegateV4.TypeError.ERROR_OK, throwable, ErrorType.FAIL_SEND_DATA.toString()
                    )
                }

                override fun handle(dataResponse: String) {
                    super.handle(dataResponse)
                    getView()?.setLoadingVisible(false)
                    // The response string is not read here; success alone ends the screen.
                    getView()?.shareAndFinish()
                }
            }
        )
    }

    fun onTypePlaceSelected(typePlace: TypeIncidencePlace) {
        typeIncidencePlace = typePlace
    }

    /**
     * The fetched list opens the header search, whose pick returns under REQUEST_HEADERS_SEARCH.
     */
    fun loadStations() {
        getView()?.setLoadingVisible(true)
        incidenceDataUseCase.getStations(object : DataCallback<List<HeaderStationsDTO>>() {
            override fun reportError(
                    code: Int?,
                    message: String?,
                    throwable: Throwable?,
            ) {
                super.reportError(code, message, throwable)
                getView()?.setLoadingVisible(false)
                getView()?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, throwable)
            }

            override fun handle(dataResponse: List<HeaderStationsDTO>) {
                super.handle(dataResponse)
                getView()?.setLoadingVisible(false)
                navigator.openHeadersSearch(dataResponse)
            }
        }
        )
    }

    /**
     * Opens the train-number locator directly, with no loading step.
     */
    fun selectTransport(typeTransport: TransportMode) {
        navigator.openLocateNumberTrain(typeTransport)
    }

    /**
     * The stop search is opened with request code 101, which onActivityResult matches.
     */
    fun loadStops() {
        getView()?.setLoadingVisible(true)
        basicDataUseCase.loadAllStops(object : DataCallback<List<StopDetail>>() {
            override fun reportError(
                    code: Int?,
                    message: String?,
                    throwable: Throwable?,
            ) {
                getView()?.setLoadingVisible(false)
                super.reportError(code, message, throwable)
                getView()?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, throwable)
            }

            override fun handle(dataResponse: List<StopDetail>) {
                super.handle(dataResponse)
                getView()?.setLoadingVisible(false)
                // Navigation is skipped if the view detached while the stops were loading.
                if (getView() != null) {
                    navigator.openStationsSearch(dataResponse, 101)
                }
            }
        }
        )
    }

    /**
     * The fetched list opens the transport search, whose pick returns under
     * REQUEST_TRANSPORT_SEARCH.
     */
    fun loadTrains() {
        getView()?.setLoadingVisible(true)

        incidenceDataUseCase.getTrains(object : DataCallback<List<NumberTrainDTO>>() {
            override fun reportError(
                    code: Int?,
                    message: String?,
                    throwable: Throwable?,
            ) {
                super.reportError(code, message, throwable)
                getView()?.setLoadingVisible(false)
                getView()?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, throwable)
            }

            override fun handle(dataResponse: List<NumberTrainDTO>) {
                super.handle(dataResponse)
                getView()?.setLoadingVisible(false)
                navigator.openTransportSearch(dataResponse)
            }
        }
        )
    }

    /**
     * Acts as the submit trigger; the actual send waits for the view to answer through onLocation.
     */
    fun setComments(comments: String) {
        this.comments = comments
        sendRequested = true
        getView()?.requestLocation()
    }

    private fun onStationResult(intent: Intent) {
        selectedStation = intent.getSerializableExtra(ActivityNavigator.KEY_SEARCH) as HeaderStationsDTO
        selectedStation?.let { getView()?.setName(it.name) }
    }

    private fun onTrainResult(intent: Intent) {
        train = intent.getSerializableExtra(ActivityNavigator.KEY_SEARCH) as NumberTrainDTO
        train?.let { getView()?.setNumber(it.number.toString()) }
    }

    private fun onStopResult(intent: Intent) {
        // Stops are read under KEY_STATION, while stations and trains are read under KEY_SEARCH.
        stop = intent.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail
        stop?.let { getView()?.setStationName(it.name) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Each branch clears its field's focus whether or not the user picked something; the
        // intent is read only on RESULT_OK.
        when (requestCode) {
            // Result of the stop search opened by loadStops
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    onStopResult(intent!!)
                }
                getView()?.clearStationFocus()
            }

            ActivityNavigator.REQUEST_HEADERS_SEARCH -> {
                if (resultCode == Activity.RESULT_OK) {
                    onStationResult(intent!!)
                }
                getView()?.clearDescriptionFocus()
            }

            ActivityNavigator.REQUEST_TRANSPORT_SEARCH -> {
                if (resultCode == Activity.RESULT_OK) {
                    onTrainResult(intent!!)
                }
                getView()?.clearNumberFocus()
            }
        }
    }

    private fun loadArguments() {
        // With no bundle or no incidence key, typeIncidence stays unassigned and no type is shown.
        getView()?.getRestoredBundle()?.let { data ->
            data[ActivityNavigator.KEY_INCIDENCE]?.let {
                typeIncidence = it as TypeIncidence
                getView()?.showIncidenceType(typeIncidence)
                // Only the OTHERS type reveals the comments field.
                if (typeIncidence == TypeIncidence.OTHERS) {
                    getView()?.showComments()
                }
            }
        }
        // Runs whether or not the arguments were present.
        observeAuthUser()
    }

}
