/*
 * Sends incident reports and loads the station-header and train-number lists that a report form
 * picks from, all through IssuesService. Each public method builds a Retrofit Call, hands it to
 * queueExtension with one of the nested callbacks, and returns nothing; the outcome reaches the
 * caller only through the DataCallback it passed in. The nested callbacks turn each reply into
 * either handle with the payload or reportError with an exception. That gives callers one contract
 * for connection failures, HTTP errors and server-side rejections. No state is kept between calls
 * besides the injected service.
 */
package app.repository

import app.errors.DataCallback
import app.helpers.AppSettings
import app.helpers.DateUtils
import app.helpers.ResultCallback
import app.helpers.queueExtension
import incidences.TypeIncidence
import app.location.UserLocation
import app.transit2.StopDetail
import eus.euskotren.app.data.exception.NoDataException
import eus.euskotren.app.data.exception.RestException
import eus.euskotren.app.data.exception.UserFormErrorException
import eus.euskotren.app.data.model.HeaderStationsContainerDTO
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.data.model.NumberTrainsContainerDTO
import eus.euskotren.app.data.services.IssuesService
import eus.euskotren.app.features.incidences.data.model.IncidenceResponseDTO
import eus.euskotren.app.features.incidences.data.model.TypeIncidencePlace
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Response

class IssuesRepository(private val issuesService: IssuesService) {

    /**
     * Read on every request, so the header and train lists follow whatever mode AppSettings
     * reports when the call is made, not when the repository was built.
     */
    private fun infrastructureId(): Int = AppSettings.currentMode().code


    fun fetchStationsHeaders(callback: DataCallback<List<HeaderStationsDTO>>) {

        val call = issuesService.getStationsHeaders(infrastructureId())
        call.queueExtension(StationsHeadersCallback(callback))
    }

    fun fetchNumberTrains(callback: DataCallback<List<NumberTrainDTO>>) {

        val call = issuesService.getNumberTrains(infrastructureId())
        call.queueExtension(NumberTrainsCallback(callback))
    }

    fun reportTransportIncidence(typeIncidencePlace: TypeIncidencePlace, typeIncidence: TypeIncidence, userLocation: UserLocation, stop: StopDetail?, headerStation: HeaderStationsDTO?, numberTrain: NumberTrainDTO?, comments: String, callback: DataCallback<String>) {
        val callInc: Call<IncidenceResponseDTO>
        // Absent selections are sent as empty strings rather than left out, so every positional
        // argument is always filled; a train goes as the text of its number, e.g. 3512 becomes
        // "3512".
        val nameStop = if (stop != null) stop.name else ""
        val nameHeader = if (headerStation != null) headerStation.name else ""
        val nameTrain = if (numberTrain != null) numberTrain.number.toString() else ""
        // Both branches call the same endpoint but fill different argument slots. Transport
        // reports send the type's toString, then the stop, header and train names, then three
        // empty strings. Other places send the type's code and four empty strings, then the stop
        // and header names, and drop the train name.
        if (typeIncidencePlace == TypeIncidencePlace.TRANSPORT) {
            // The timestamp comes from the device clock at the moment the report is built.
            callInc = issuesService.sendIncidence(
                    typeIncidence.toString(),
                    DateTime.now().toString(DateUtils.incidenceDateFormat()),
                    "",
                    userLocation.latitude,
                    userLocation.longitude,
                    nameStop, nameHeader, nameTrain,
                    "", "", "",
                    userLocation.userId,
                    comments)
            callInc.queueExtension(IncidenceTransportCallback(callback))
        } else {
            callInc = issuesService.sendIncidence(
                    typeIncidence.code,
                    DateTime.now().toString(DateUtils.incidenceDateFormat()),
                    "",
                    userLocation.latitude,
                    userLocation.longitude,
                    "", "", "", "",
                    nameStop, nameHeader,
                    userLocation.userId,
                    comments)
            callInc.queueExtension(IncidenceOtherCallback(callback))
        }
    }

    fun reportIncidenceByDate(userId: String, date: DateTime, comments: String, whereText: String, stop: StopDetail?, otherStop: StopDetail?, language: String, callback: DataCallback<String>) {
        // A missing stop is sent as id 0 in place of a real stop id; the empty string before
        // language is another fixed slot.
        val codeStop = if (stop != null) stop.id else 0
        val codeOtherStop = if (otherStop != null) otherStop.id else 0
        val call = issuesService.sendQrs(
                userId,
                date.toString(DateUtils.incidenceDateFormat()),
                whereText, codeStop,
                codeOtherStop, comments, "", language
        )
        call.queueExtension(IncidenceByDateCallback(callback))
    }

    /**
     * Accepts the header list only when the body exists and its error field is exactly "0". Any
     * other value, say "3", is passed on as the error message with NoDataException, and a missing
     * body reports NoDataException with no message. Connection failures keep their own message and
     * throwable.
     */
    internal class StationsHeadersCallback(private val callback: DataCallback<List<HeaderStationsDTO>>) : ResultCallback<HeaderStationsContainerDTO> {

        override fun onFailure(call: Call<HeaderStationsContainerDTO>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<HeaderStationsContainerDTO>, response: Response<HeaderStationsContainerDTO>) {
            val responseDto = response.body()
            if (responseDto != null) {
                if (!responseDto.error.equals("0")) {
                    callback.reportError(null, responseDto.error, NoDataException())
                }
                else callback.handle(responseDto.data)
            }
            else callback.reportError(null, null, NoDataException())
        }
    }

    /**
     * Same rules as StationsHeadersCallback for the train-number container: error "0" delivers the
     * data, and anything else or a null body is reported as NoDataException.
     */
    internal class NumberTrainsCallback(private val callback: DataCallback<List<NumberTrainDTO>>) : ResultCallback<NumberTrainsContainerDTO> {

        override fun onFailure(call: Call<NumberTrainsContainerDTO>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<NumberTrainsContainerDTO>, response: Response<NumberTrainsContainerDTO>) {
            val responseDto = response.body()
            if (responseDto != null) {
                if (!responseDto.error.equals("0")) {
                    callback.reportError(null, responseDto.error, NoDataException())
                }
                else callback.handle(responseDto.data)
            }
            else callback.reportError(null, null, NoDataException())
        }
    }

    /**
     * Maps three outcomes. An HTTP status outside 2xx becomes RestException carrying the status
     * code. A 2xx body with ok "1" delivers the server's message as the result. Any other ok value
     * becomes UserFormErrorException holding the server's message so the form can show it.
     */
    internal class IncidenceTransportCallback(private val callback: DataCallback<String>) : ResultCallback<IncidenceResponseDTO> {

        override fun onFailure(call: Call<IncidenceResponseDTO>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<IncidenceResponseDTO>, response: Response<IncidenceResponseDTO>) {

            if (response.isSuccessful) {
                if (response.body()?.ok!! == "1") callback.handle(response.body()?.message!!)
                else callback.reportError(null, null, UserFormErrorException(response.body()?.message!!))
            }
            else callback.reportError(null, null, RestException(response.code(), ""))
        }
    }

    /**
     * Applies the same three outcomes as IncidenceTransportCallback to reports about places other
     * than transport.
     */
    internal class IncidenceOtherCallback(private val callback: DataCallback<String>) : ResultCallback<IncidenceResponseDTO> {

        override fun onFailure(call: Call<IncidenceResponseDTO>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<IncidenceResponseDTO>, response: Response<IncidenceResponseDTO>) {

            if (response.isSuccessful) {
                if (response.body()?.ok!!.equals("1")) callback.handle(response.body()?.message!!)
                else callback.reportError(null, null, UserFormErrorException(response.body()?.message!!))
            }
            else callback.reportError(null, null, RestException(response.code(), ""))
        }
    }

    /**
     * Handles reportIncidenceByDate replies with the same ok "1" rule, HTTP-status mapping and
     * message passing as the other incidence callbacks.
     */
    internal class IncidenceByDateCallback(private val callback: DataCallback<String>) : ResultCallback<IncidenceResponseDTO> {

        override fun onFailure(call: Call<IncidenceResponseDTO>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<IncidenceResponseDTO>, response: Response<IncidenceResponseDTO>) {

            if (response.isSuccessful) {
                if (response.body()?.ok!! == "1") callback.handle(response.body()?.message!!)
                else callback.reportError(null, null, UserFormErrorException(response.body()?.message!!))
            }
            else callback.reportError(null, null, RestException(response.code(), ""))
        }
    }
}
