/*
 * Holds the form's state and drives the help-improve view: the selected DateTime (initially the
 * moment of creation), the user id, and the chosen origin and destination stops. When the view is
 * ready it renders the date and starts an asynchronous user lookup. Picker requests are seeded
 * from selectedDateTime, and setDate or setTime write the picked values back and re-render. Stop
 * loads open a station search tagged with request code 101 or 102, and onActivityResult stores
 * whichever stop returns. sendIncidence gathers all this state for the interactor and toggles the
 * loading indicator around the call.
 */
package eus.euskotren.app.features.incidences.helpImprove

import android.app.Activity
import android.content.Intent

import com.baturamobile.mvp.v4.ViewDelegateV4

import app.basicdata.BasicDataUseCase
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.helpers.ErrorType
import app.helpers.LanguageManager
import app.helpers.createCallback
import app.transit2.StopDetail

import eus.euskotren.app.EuskoTrenBasePresenter

import interactor.IncidencesInteractor
import contracts.HelpImproveModel
import auth.AuthRepository

import org.joda.time.DateTime

class HelpImprovePresenter(
    helpImproveContract: HelpImproveModel, //presenter contract with it's managed view
    private val navigatorHelper: ActivityNavigator,
    private val basicDataUseCase: BasicDataUseCase,
    private val incidencesDataUseCase: IncidencesInteractor,
    private val authRepository: AuthRepository
    ) : EuskoTrenBasePresenter<HelpImproveModel>(helpImproveContract) {

    /**
     * Stays null until getCurrentUser succeeds with a user. If it is still null at send time, an
     * empty string is sent.
     */
    private var userId: String? = null
    private var originStop: StopDetail? = null
    private var destinationStop: StopDetail? = null

    private var selectedDateTime: DateTime = DateTime()



    private fun loadUserId() {
        authRepository.getCurrentUser(
            callback = createCallback(
                onSuccess = { firebaseUser ->
                    userId = firebaseUser?.uid
                }
            )
        )
    }


    /**
     * Each setCopy returns a new DateTime and keeps the time of day. Day is set last, so a clamped
     * month does not lose the pick. For example, Jan 31 moved to February becomes Feb 28, then day
     * 10 gives Feb 10.
     */
    fun setDate(year: Int, month: Int, dayOfMonth: Int) {
        selectedDateTime = selectedDateTime
            .year().setCopy(year)
            .monthOfYear().setCopy(month)
            .dayOfMonth().setCopy(dayOfMonth)

        view?.showDateTime(selectedDateTime)
    }


    fun requestDatePicker() {
        view?.showDatePicker(selectedDateTime)
    }


    fun requestTimePicker() {
        view?.showTimePicker(selectedDateTime)
    }


    /**
     * The request code travels with the station search and must match the checks in
     * onActivityResult.
     */
    private fun loadStops(requestCode: Int) {
        basicDataUseCase.loadAllStops(createStopCallback(requestCode))
    }

    fun loadDestinationStops() {
        loadStops(102)
        }

     fun loadOriginStops() {
        loadStops(101)
    }




/**
 * On error it shows a generic error with no message. On success it opens the station search with
 * the full stop list, but only while a view is attached.
 */
private fun createStopCallback(requestCode: Int) = object : DataCallback<List<StopDetail>>() {
    override fun reportError(code: Int?, message: String?, error: Throwable?) {
        super.reportError(code, message, error)
        view?.showError(null, ViewDelegateV4.TypeError.ERROR_OK, error)
    }

    override fun handle(dataResponse: List<StopDetail>) {
        super.handle(dataResponse)
        if (view != null) {
            navigatorHelper.openStationsSearch(dataResponse, requestCode)
        }
    }
}

    /**
     * Only hour and minute change. Seconds and milliseconds keep whatever selectedDateTime already
     * had.
     */
    fun setTime(hourOfDay: Int, minute: Int) {
        selectedDateTime = selectedDateTime
            .hourOfDay().setCopy(hourOfDay)
            .minuteOfHour().setCopy(minute)

        view?.showDateTime(selectedDateTime)
    }


    /**
     * Origin and destination stops may still be null if none was chosen. Loading is turned off in
     * both the error and the success callback.
     */
    fun sendIncidence(comments: String, where: String) {
        view?.setLoadingVisible(true)

        incidencesDataUseCase.sendIncidence(
            userId = userId.orEmpty(),
            incidenceTime = selectedDateTime,
            comment = comments,
            where = where ,
            originStop = originStop,
            destinationStop = destinationStop,
            currentLanguage = LanguageManager.getLanguageCode(),

            callback = object : DataCallback<String>() {
                override fun reportError(
                    code: Int?, message: String?, error: Throwable?
                ) {
                    super.reportError(code, message, error)
                    view?.setLoadingVisible(false)
                    view?.showError(
                        message,
                        ViewDelegateV4.TypeError.ERROR_OK,
                        error,
                        ErrorType.FAIL_SEND_DATA.toString()
                    )
                }

                override fun handle(dataResponse: String) {
                    super.handle(dataResponse)
                    view?.setLoadingVisible(false)
                    view?.onSendSuccess()
                }
            }
        )
    }



    /**
     * Ignores any other request code and any result that is not RESULT_OK. The returned extra is
     * cast to StopDetail, and only its name is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 101: origin stop selection, 102: destination stop selection
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val origin = data!!.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail
            originStop = origin
            view?.showOrigin(origin.name)
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            val destination = data!!.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail
            destinationStop = destination
            view?.showDestination(destination.name)
        }
    }


    /**
     * Renders the initial date so the fields are filled before the user touches the pickers.
     */
    override fun onViewReady() {
        view?.showDateTime(selectedDateTime)
        loadUserId()
    }
}
