/*
 * Collects an incidence report from the form and sends it once a location callback arrives.
 * onViewReady reads the incidence type from the view arguments. loadStops, loadStations and
 * loadNumbers fetch lists and open picker screens through navigatorHelper, and onActivityResult
 * stores the chosen item by request code. onLocation builds the IncidenceRequest from the user id
 * and optional coordinates, then sendIncidence passes it with every stored field to
 * incidenceDataUseCase. typeIncidence and typeIncidencePlace are lateinit, so both must be set
 * before onLocation runs or the send throws.
 */
package eus.euskotren.app.features.incidences

import android.app.Activity
import android.content.Intent
import android.location.Location
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.gson.Gson
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.helpers.ErrorKey
import defaults.IncidenceDefaults
import basicdata.BasicDataUseCase
import stops.Station
import request.IncidenceRequest
import helpers.NavigatorHelper
import helpers.SharedPreferenceHelper
import ui.TakeCareOfTransportFormContract
import types.TypeIncidence
import incidencedata.IncidenceDataUseCase
import callbacks.ResponseCallback

class TakeCareOfTransportFormPresenter(takeCareOfTransportFormContract: TakeCareOfTransportFormContract,
                                       private val navigatorHelper: NavigatorHelper,
                                       private val sharedPreferenceHelper: SharedPreferenceHelper,
                                       private val basicDataUseCase: BasicDataUseCase,
                                       private val incidenceDataUseCase: IncidenceDataUseCase) : EuskoTrenBasePresenter<TakeCareOfTransportFormContract>(takeCareOfTransportFormContract) {

    /**
     * Stays null unless a stop is picked, and is then passed to send as null.
     */
    private var stopDetail: Station? = null
    private var numberTrain: NumberTrainDTO? = null
    /**
     * Assigned only in loadTypeIncidence, and only when the view arguments carry the type extra.
     */
    lateinit var typeIncidence: TypeIncidence
    private var headerStation: HeaderStationsDTO? = null

    /**
     * Assigned only by onTypePlaceSelected, which must run before the first onLocation.
     */
    lateinit var typeIncidencePlace: TypeIncidencePlace

    /**
     * Sent as an empty string if setComments is never called.
     */
    private var comments: String = ""

    private var request: IncidenceRequest? = null

    /**
     * Becomes true on the first onLocation call and is never reset, so later location updates send
     * nothing, even after a failed send.
     */
    private var locationSent = false

    // Reads the stored user, falling back to the JSON of a default one
    private fun getUserId(): String {
        // Serialized default user used as the fallback value when no user is stored; Gson then
        // parses either string into UserRequestDTO.
        val defaultData = IncidenceDefaults()
        val userJson = Gson().toJson(defaultData.asJson())
        val userPref = sharedPreferenceHelper.getString(SharedPreferenceHelper.userKey(), userJson)
        val userRequest = Gson().fromJson(userPref, UserRequestDTO::class.java)
        return userRequest.id_user
    }

    fun onLocation(location: Location?) {
        if (!locationSent) {
            // Without a location the request carries only the user id.
            request = if (location != null) {
                IncidenceRequest(getUserId(), location.latitude, location.longitude)
            } else {
                IncidenceRequest(getUserId())
            }
            locationSent = true
            // Runs after request is assigned above, which the request!! inside sendIncidence
            // depends on.
            sendIncidence()
        }
    }

    private fun sendIncidence() {
        view?.showProgress(true)
        // Stop, station and train number are passed as they are, so any of them may be null.
        incidenceDataUseCase.send(typeIncidencePlace, typeIncidence, request!!, stopDetail, headerStation, numberTrain, comments, object : ResponseCallback<String>() {
            override fun onSuccess(dataResponse: String) {
                super.onSuccess(dataResponse)
                view?.showProgress(false)
                view?.onIncidenceSent()
            }

            override fun onError(code: Int?, message: String?, exception: Throwable?) {
                super.onError(code, message, exception)
                view?.showProgress(false)
                // Only this error passes the server message and the FAIL_SEND_DATA key; the list
                // loaders pass a null message and no key.
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, exception, ErrorKey.FAIL_SEND_DATA.toString())
            }
        })
    }

    fun onTypePlaceSelected(typePlace: TypeIncidencePlace) {
        this.typeIncidencePlace = typePlace
    }

    fun loadStations() {
        view?.showProgress(true)
        incidenceDataUseCase.loadStations(object : ResponseCallback<List<HeaderStationsDTO>>() {
            override fun onSuccess(dataResponse: List<HeaderStationsDTO>) {
                super.onSuccess(dataResponse)
                view?.showProgress(false)
                // The picked station comes back through onActivityResult under
                // NavigatorHelper.requestStation().
                navigatorHelper.openStations(dataResponse)
            }

            override fun onError(code: Int?, message: String?, exception: Throwable?) {
                super.onError(code, message, exception)
                view?.showProgress(false)
                view?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, exception)
            }
        })
    }

    fun openNavigation() {
        navigatorHelper.openNavigation()
    }

    fun loadStops() {
        val callStops = object : ResponseCallback<List<Station>>() {
            override fun onSuccess(stops: List<Station>) {
                super.onSuccess(stops)
                // Opens the picker only while a view is attached; unlike the other loaders, this
                // one shows no progress.
                view?.let {

                    // STOPS_REQUEST lets onActivityResult send the result to readStopDetail.
                    navigatorHelper.openStops(stops, STOPS_REQUEST)

                }
            }

            override fun onError(code: Int?, message: String?, exception: Throwable?) {
                super.onError(code, message, exception)
                view?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, exception)
            }
        }
        basicDataUseCase.loadStops(callStops)
    }

    fun loadNumbers() {
        view?.showProgress(true)
        incidenceDataUseCase.loadNumbers(object : ResponseCallback<List<NumberTrainDTO>>() {
            override fun onSuccess(dataResponse: List<NumberTrainDTO>) {
                super.onSuccess(dataResponse)
                view?.showProgress(false)
                navigatorHelper.openNumbers(dataResponse)
            }

            override fun onError(code: Int?, message: String?, exception: Throwable?) {
                super.onError(code, message, exception)
                view?.showProgress(false)
                view?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, exception)
            }
        })
    }

    fun setComments(comments: String) {
        this.comments = comments
        view?.updateForm()
    }

    private fun readStopDetail(data: Intent) {
        // Expects the extra to hold a Station; the non-null cast throws if it is absent.
        this.stopDetail = data.getSerializableExtra(NavigatorHelper.extraStopDetail()) as Station
        view?.setStopDetail(stopDetail!!.name)
    }

    private fun readNumberTrain(data: Intent) {
        // Train number and station share the extraData key, so only the request code tells them
        // apart.
        this.numberTrain = data.getSerializableExtra(NavigatorHelper.extraData()) as NumberTrainDTO
        view?.setNumberTrain(numberTrain!!.number.toString())
    }

    private fun readStation(data: Intent) {
        this.headerStation = data.getSerializableExtra(NavigatorHelper.extraData()) as HeaderStationsDTO
        view?.setHeaderStation(headerStation!!.name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch notifies the view that selection is done even on cancel, but reads data only
        // on RESULT_OK, when it must be non-null.
        if (requestCode == STOPS_REQUEST) {

            if (resultCode == Activity.RESULT_OK) {
                readStopDetail(data!!)
            }
            view?.onStopSelectionDone()

        } else if (requestCode == NavigatorHelper.requestStation()) {
            if (resultCode == Activity.RESULT_OK) {
                readStation(data!!)
            }
            view?.onStationSelectionDone()

        } else if (requestCode == NavigatorHelper.requestNumber()) {
            if (resultCode == Activity.RESULT_OK) {
                readNumberTrain(data!!)
            }
            view?.onNumberSelectionDone()
        }
    }

    override fun onViewReady() {
        loadTypeIncidence()
    }

    private fun loadTypeIncidence() {
        // Null when there is no view or no arguments, in which case typeIncidence stays
        // uninitialized.
        val result = view?.getViewArguments()?.get(NavigatorHelper.extraTypeIncidence())
        if (result != null) {
            typeIncidence = result as TypeIncidence
            view?.showTypeIncidence(typeIncidence)
            // Only the OTHERS type reveals the extra fields.
            if (typeIncidence == TypeIncidence.OTHERS) view?.showOtherFields()

        }
    }

    companion object {
        /**
         * Request code for the stops picker; stations and numbers use codes from NavigatorHelper.
         */
        private const val STOPS_REQUEST = 101
    }

}
