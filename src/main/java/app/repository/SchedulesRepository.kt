/*
 * Fetches schedules, next departures and intermediate stops from SchedulesService and delivers
 * them through caller-supplied DataCallbacks. Each method converts its arguments into the
 * service's parameter types, queues the Call via queueExtension, and lets a private callback map
 * the reply to handle or reportError. A schedule search feeds two callbacks from one response: the
 * schedule list and the fares parsed from it.
 */
package app.repository

import android.os.Build
import app.errors.DataCallback
import app.helpers.DateUtils
import app.helpers.ResultCallback
import app.helpers.TransportMode
import app.helpers.queueExtension
import app.transit.NextDeparture
import app.transit.Rate
import eus.euskotren.app.data.exception.RestException
import eus.euskotren.app.data.model.IntermediateStopsDTO
import eus.euskotren.app.data.model.NextDeparturesDTO
import eus.euskotren.app.data.model.ScheduleContainerDTO
import eus.euskotren.app.data.model.ScheduleDTO
import eus.euskotren.app.data.services.SchedulesService
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Response

class SchedulesRepository(private val schedulesService: SchedulesService) {

    fun fetchIntermediateStops(lineId: Int, direction: Int, stopId: Int, callback: DataCallback<List<IntermediateStopsDTO>>) {

        // The service takes stop, line and direction in that order, which differs from this
        // method's parameter order.
        val call = schedulesService.searchIntermediateStops(stopId, lineId, direction)
        call.queueExtension(IntermediateStopsCallback(callback))
    }

    fun fetchNextDepartures(stopId: Int, callback: DataCallback<List<NextDeparture>>, typeTransport: TransportMode) {

        // This endpoint takes the stop id as a string; the DTOs are mapped to NextDeparture only
        // in NextDeparturesCallback.
        val call = schedulesService.getNextDeparture(stopId.toString(), typeTransport)
        call.queueExtension(NextDeparturesCallback(callback))
    }

    /**
     * callbackRate is declared with in, so a callback accepting any supertype of List<Rate> can be
     * passed.
     */
    fun fetchSchedules(originId: Int, destinationId: Int, date: DateTime, mode: TransportMode, deviceId: String, callbackSchedule: DataCallback<List<ScheduleDTO>>, callbackRate: DataCallback<in List<Rate>>) {

        // Each search carries the device model from Build.MODEL plus deviceId, and the single
        // DateTime is split into separate date and time strings using the two schedule formats.
        val deviceName = Build.MODEL
        val strOrigin = originId.toString()
        val strDestination = destinationId.toString()
        val dateConv = date.toString(DateUtils.scheduleDateFormat())
        val timeConv = date.toString(DateUtils.scheduleTimeFormat())
        val call = schedulesService.searchSchedule(strOrigin, strDestination, dateConv, timeConv, mode, deviceName, deviceId)
        call.queueExtension(SchedulesCallback(callbackSchedule, callbackRate))
    }



    private class IntermediateStopsCallback(private val callback: DataCallback<List<IntermediateStopsDTO>>) : ResultCallback<List<IntermediateStopsDTO>> {

        override fun onFailure(call: Call<List<IntermediateStopsDTO>>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<List<IntermediateStopsDTO>>, response: Response<List<IntermediateStopsDTO>>) {

            if (response.isSuccessful) {
                callback.handle(response.body()!!)
            }
            else callback.reportError(null, null, RestException(response.code(), ""))
        }
    }

    private class NextDeparturesCallback(private val callback: DataCallback<List<NextDeparture>>) : ResultCallback<List<NextDeparturesDTO>> {

        override fun onFailure(call: Call<List<NextDeparturesDTO>>, errMsg: String?, error: Throwable) {
            callback.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<List<NextDeparturesDTO>>, response: Response<List<NextDeparturesDTO>>) {

            if (response.isSuccessful) callback.handle(
                    NextDeparture.fromDtoList(response.body()!!))
            else callback.reportError(null, null, RestException(response.code(), ""))
        }
    }

    /**
     * Fans one response out to two callbacks; on a connection failure or a non-2xx status both get
     * the same error, so a screen listening to either one is told.
     */
    private class SchedulesCallback(private val callbackSchedule: DataCallback<List<ScheduleDTO>>,
                                    private val callbackRate: DataCallback<in List<Rate>>)
        : ResultCallback<ScheduleContainerDTO> {

        override fun onFailure(call: Call<ScheduleContainerDTO>, errMsg: String?, error: Throwable) {
            callbackSchedule.reportError(null, errMsg, error)
            callbackRate.reportError(null, errMsg, error)
        }

        override fun onResponse(call: Call<ScheduleContainerDTO>, response: Response<ScheduleContainerDTO>) {

            if (response.isSuccessful) {
                val responseDto = response.body()!!
                // A null schedule list is delivered as empty rather than as an error.
                val scheduleList = responseDto.scheduleDTOList ?: emptyList()

                callbackSchedule.handle(scheduleList)
                // When no schedules come back, the rate callback gets neither handle nor
                // reportError, so callers must not wait on it in that case; a null from
                // Rate.parseRates becomes an empty list.
                if (!scheduleList.isEmpty()) {
                    // Fares are taken from the first schedule's extra rate data
                    val rateList = Rate.parseRates(scheduleList[0].rateExtra) ?: emptyList()
                    callbackRate.handle(rateList)
                }
            }
            else {
                callbackSchedule.reportError(null, null, RestException(response.code(), ""))
                callbackRate.reportError(null, null, RestException(response.code(), ""))
            }

        }
    }
}
