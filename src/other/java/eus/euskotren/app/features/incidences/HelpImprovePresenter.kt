/*
 * Keeps the state of the incident form: the chosen date-time, origin and destination stops, and
 * the user id read from shared preferences, and sends them to the incidence use case. The
 * date-time starts at the current instant and is replaced by copies as the view reports picker
 * choices, with each change pushed back to the view. Choosing a stop fetches the stop list, opens
 * a search screen with request code 101 or 102, and onActivityResult stores the returned stop in
 * the matching field. Each view call checks for a missing view first.
 */
package eus.euskotren.app.features.incidences

import android.app.Activity
import android.content.Intent
import basicdata.BasicDataUseCase
import callbacks.ResponseCallback
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.gson.Gson
import contracts.HelpImproveContract
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.basicDataControl.domain.model.StopDetail
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.helpers.ErrorKey
import incidencedata.IncidenceDataUseCase
import model.IncidenceDefaults
import org.joda.time.DateTime
import utils.NavigatorHelper
import utils.SharedPreferenceHelper

class HelpImprovePresenter(helpImproveContract: HelpImproveContract,
                           private val navigator: NavigatorHelper,
                           private val sharedPreferences: SharedPreferenceHelper,
                           private val basicData: BasicDataUseCase,
                           private val incidences: IncidenceDataUseCase) :
    EuskoTrenBasePresenter<HelpImproveContract>(helpImproveContract) {

    private var selectedOrigin: StopDetail? = null
    private var selectedDestination: StopDetail? = null
    /**
     * Stays empty until onInit runs loadUserId.
     */
    private var userId = ""
    private var selectedDateTime = DateTime()

    override fun onInit() {
        view?.showDateTimeFields(selectedDateTime)
        loadUserId()
    }

    private fun loadUserId() {
        // When no user is stored, the default request built from IncidenceDefaults is serialized
        // and used as the fallback, so the parse below gets JSON of the same shape.
        val defaultJSON = Gson().toJson(IncidenceDefaults().toUserRequest())
        val sharedPreferenceJson = sharedPreferences.getString(SharedPreferenceHelper.userKey(), defaultJSON)
        userId = Gson().fromJson(sharedPreferenceJson, UserRequestDTO::class.java).id_user
    }

    fun showTimePicker() {
        view?.showTimePicker(selectedDateTime)
    }

    fun requestDestinationStop() {
        // 102 is the destination request code; onActivityResult uses it to route the chosen stop.
        basicData.getStops(loadStopsFor(102))
    }

    fun requestOriginStop() {
        basicData.getStops(loadStopsFor(101))
    }

    /**
     * Builds a callback that, once stops load, opens the search screen with the given request
     * code, or reports the load error to the view; the search is not opened if the view is gone.
     */
    private fun loadStopsFor(resultId: Int): ResponseCallback<MutableList<StopDetail>> {
        return object : ResponseCallback<MutableList<StopDetail>>() {

            override fun onError(code: Int?, message: String?, error: Throwable?) {
                super.onError(code, message, error)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, error)
            }

            override fun onSuccess(stops: MutableList<StopDetail>) {
                super.onSuccess(stops)
                if(view != null) navigator.openStopSearch(stops, resultId)
            }

        }
    }

    fun setTime(hourOfDay: Int, minute: Int) {
        // Joda DateTime is immutable, so setCopy returns a new value; e.g. 10:05 with setTime(14,
        // 30) yields 14:30 on the same date, seconds untouched.
        selectedDateTime = selectedDateTime.hourOfDay().setCopy(hourOfDay).minuteOfHour().setCopy(minute)
        view?.showDateTimeFields(selectedDateTime)
    }

    fun sendIncidence(comments: String, whereText: String) {
        // Loading is shown before the request and hidden in both callbacks. The origin and
        // destination stay null if never picked.
        view?.showLoading(true)
        incidences.sendIncidence(userId, selectedDateTime, comments, whereText, selectedOrigin, selectedDestination, object : ResponseCallback<String>(){
            override fun onError(code: Int?, message: String?, error: Throwable?) {
                super.onError(code, message, error)
                view?.showLoading(false)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, error, ErrorKey.FAIL_SEND_DATA.toString())
            }
            override fun onSuccess(dataResponse: String) {
                super.onSuccess(dataResponse)
                view?.showLoading(false)
                view?.onIncidenceSent()
            }
        })
    }

    // Request code 101 selects the origin stop, 102 the destination stop
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when(requestCode){
            101 -> {
                if(resultCode == Activity.RESULT_OK){
                    // With RESULT_OK the stop search must return its selection under
                    // stopDetailKey; a cancelled search leaves the earlier selection in place.
                    selectedOrigin = intent!!.getSerializableExtra(NavigatorHelper.stopDetailKey()) as StopDetail
                    view?.setOriginStop(selectedOrigin!!.name)
                }
            }
            102 -> {
                if(resultCode == Activity.RESULT_OK){
                    selectedDestination = intent!!.getSerializableExtra(NavigatorHelper.stopDetailKey()) as StopDetail
                    view?.setDestinationStop(selectedDestination!!.name)
                }
            }
        }
    }

    fun setDate(year: Int, month: Int, dayOfMonth: Int) {
        // The month arrives already 1-based. Joda clamps the day when the month changes, so from
        // 31 Jan, picking 15 Feb passes through 28 Feb before the day is set to 15; hour and
        // minute are kept.
        selectedDateTime = selectedDateTime.year().setCopy(year).monthOfYear().setCopy(month).dayOfMonth().setCopy(dayOfMonth)
        view?.showDateTimeFields(selectedDateTime)
    }

    fun showDatePicker() {
        view?.showDatePicker(selectedDateTime)
    }

}
