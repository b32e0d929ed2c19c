/*
 * Adapts SchedulesRepository and BasicDataUseCase calls into results the app can use, wrapping
 * each caller's DataCallback in an anonymous callback that first calls super and then forwards or
 * transforms the data. Nearest-stop lookups chain two requests: they load stops, pick the closest
 * to the coordinates, fetch that stop's next departures and return them paired with the stop.
 * Intermediate-stop loading fans out one request per transfer and joins the results through a
 * shared map and counter, which each call resets. Schedule searches fetch schedule DTOs, then load
 * the mode's lines to build Schedule objects, while rates go straight to the rates callback.
 */
package app.basicdata

import android.location.Location
import app.errors.DataCallback
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.repository.SchedulesRepository
import app.search.model.SearchCourseInfo
import app.transfer.Transfer
import app.transfer.TransferContainer
import app.transit.NextDeparture
import app.transit.Rate
import app.transit.Schedule
import app.transit2.Line
import app.transit2.StopDetail
import eus.euskotren.app.data.exception.NoClosestLocationFoundException
import eus.euskotren.app.data.model.IntermediateStopsDTO
import eus.euskotren.app.data.model.ScheduleDTO
import org.joda.time.DateTime
import java.util.concurrent.atomic.AtomicInteger

class SchedulesUseCase(
    private val basicDataUseCase: BasicDataUseCase,
    private val schedulesRepository: SchedulesRepository
) {

    /**
     * Holds the results of the latest fetchIntermediateStops call, keyed by each transfer's
     * schedule. A transfer whose request failed gets no entry. Each new call clears the map, which
     * is the same object handed to the callback.
     */
    val intermediateStopsByCourse = mutableMapOf<Schedule, List<IntermediateStopsDTO>>()
    /**
     * Counts the requests that finished, whether they succeeded or failed, for the current
     * fetchIntermediateStops call. The completion check compares it against the number of
     * transfers.
     */
    var completedRequests = AtomicInteger(0)

    private fun notifyIfAllLoaded(
        transferContainer: TransferContainer,
        callback: DataCallback<in Map<Schedule, List<IntermediateStopsDTO>>>
    ) {
        // Locking keeps the count check and the handle call together. For example, with 3
        // transfers only the completion that brings the counter to 3 delivers the map.
        synchronized(intermediateStopsByCourse) {
            if (transferContainer.transfer.size == completedRequests.get())
                callback.handle(intermediateStopsByCourse)
        }
    }

    /**
     * Scans the whole list with Location.distanceBetween, whose results[0] is the distance in
     * metres. The -1f marks that no stop has been seen yet. An empty list returns null, and on
     * equal distances the first stop wins because the comparison is strict.
     */
    private fun findClosestStop(lat: Double, lng: Double, stops: List<StopDetail>): StopDetail? {
        var closestStop: StopDetail? = null
        var minDistance = -1f
        val results = FloatArray(3)
        stops.forEach {
            Location.distanceBetween(lat, lng, it.lat, it.lng, results)
            if (minDistance == -1f || results[0] < minDistance) {
                minDistance = results[0]
                closestStop = it
            }
        }
        return closestStop
    }

    /**
     * Forwards errors unchanged and pairs the received departures with the stop they were
     * requested for.
     */
    private fun createStopDeparturesCallback(
        stopDetail: StopDetail,
        callback: DataCallback<in Pair<StopDetail, List<NextDeparture>>>
    ): DataCallback<List<NextDeparture>> {
        return object : DataCallback<List<NextDeparture>>() {
            override fun reportError(type: Int?, message: String?, exception: Throwable?) {
                super.reportError(type, message, exception)
                callback.reportError(type, message, exception)
            }

            override fun handle(dataResponse: List<NextDeparture>) {
                super.handle(dataResponse)
                callback.handle(Pair(stopDetail, dataResponse))
            }
        }
    }

    private fun createNearestStopCallback(
        lat: Double,
        lng: Double,
        typeTransport: TransportMode,
        callback: DataCallback<in Pair<StopDetail, List<NextDeparture>>>
    ): DataCallback<List<StopDetail>> {
        // Runs the second step of the nearest-stop chain once the stop list arrives.
        return object : DataCallback<List<StopDetail>>() {
            override fun reportError(type: Int?, message: String?, exception: Throwable?) {
                super.reportError(type, message, exception)
                callback.reportError(type, message, exception)
            }

            override fun handle(dataResponse: List<StopDetail>) {
                super.handle(dataResponse)
                val closestStop = findClosestStop(lat, lng, dataResponse)
                // A null result, as from an empty stop list, is reported as
                // NoClosestLocationFoundException with a null type and message.
                closestStop?.let {
                    schedulesRepository.fetchNextDepartures(
                        stopId = it.id,
                        callback = createStopDeparturesCallback(it, callback),
                        typeTransport = typeTransport
                    )
                } ?: callback.reportError(null, null, NoClosestLocationFoundException())
            }
        }
    }

    /**
     * Creates one Transfer per entry in schedule.transfers. A null transfers list yields a
     * container with no transfers.
     */
    private fun toTransferContainer(
        schedule: Schedule,
        courseInfo: SearchCourseInfo
    ): TransferContainer {
        val transfers = mutableListOf<Transfer>()
        schedule.transfers?.forEach {
            transfers.add(Transfer(it))
        }
        return TransferContainer(schedule, courseInfo, transfers.toList())
    }

    /**
     * Requires every transfer schedule to have a non-null idTravel, otherwise the !! throws while
     * the requests are being issued.
     */
    fun fetchIntermediateStops(
        transferContainer: TransferContainer,
        callback: DataCallback<in Map<Schedule, List<IntermediateStopsDTO>>>
    ) {
        completedRequests.set(0)
        intermediateStopsByCourse.clear()
        // With no transfers, no request would ever call notifyIfAllLoaded, so the empty map is
        // delivered here.
        if (transferContainer.transfer.isEmpty()) callback.handle(intermediateStopsByCourse)
        transferContainer.transfer.forEach { transfer ->
            schedulesRepository.fetchIntermediateStops(
                transfer.schedule.stopOriginId,
                transfer.schedule.stopDestinationId,
                transfer.schedule.idTravel!!,
                object : DataCallback<List<IntermediateStopsDTO>>() {
                    override fun reportError(type: Int?, message: String?, exception: Throwable?) {
                        super.reportError(type, message, exception)
                        // A failure still counts as completed, so the callback fires with this
                        // schedule missing rather than never firing.
                        completedRequests.incrementAndGet()
                        notifyIfAllLoaded(transferContainer, callback)
                    }

                    override fun handle(dataResponse: List<IntermediateStopsDTO>) {
                        super.handle(dataResponse)
                        // The entry is stored before the counter is incremented, so the final
                        // check never sees a count that includes a missing result.
                        intermediateStopsByCourse[transfer.schedule] = dataResponse
                        completedRequests.incrementAndGet()
                        notifyIfAllLoaded(transferContainer, callback)
                    }
                })
        }
    }

    /**
     * Passes the repository's departures or error for the stop straight through to the caller.
     */
    fun fetchStopLines(
        stopDetail: StopDetail,
        typeTransport: TransportMode,
        callback: DataCallback<in List<NextDeparture>>
    ) {
        schedulesRepository.fetchNextDepartures(
            stopDetail.id,
            object : DataCallback<List<NextDeparture>>() {
                override fun reportError(type: Int?, message: String?, exception: Throwable?) {
                    super.reportError(type, message, exception)
                    callback.reportError(type, message, exception)
                }

                override fun handle(dataResponse: List<NextDeparture>) {
                    super.handle(dataResponse)
                    callback.handle(dataResponse)
                }
            },
            typeTransport
        )
    }

    fun fetchClosestStopLines(
        lat: Double, lng: Double,
        callback: DataCallback<in Pair<StopDetail, List<NextDeparture>>>
    ) {
        // Searches all stops, but the departures are requested for the mode currently set in
        // AppSettings.
        basicDataUseCase.loadAllStops(createNearestStopCallback(lat, lng, AppSettings.currentMode(), callback))
    }

    fun fetchClosestStopLinesByType(
        typeTransport: TransportMode,
        lat: Double, lng: Double,
        callback: DataCallback<in Pair<StopDetail, List<NextDeparture>>>
    ) {
        basicDataUseCase.loadStopsByType(typeTransport, createNearestStopCallback(lat, lng, typeTransport, callback))
    }

    /**
     * Only schedule results are processed here; callbackRates is given unchanged to the
     * repository.
     */
    fun fetchSchedulesAndRates(
        originStopDetail: StopDetail, destinationStopDetail: StopDetail,
        date: DateTime, mode: TransportMode, deviceId: String,
        callbackSchedules: DataCallback<in List<Schedule>>,
        callbackRates: DataCallback<in List<Rate>>
    ) {
        schedulesRepository.fetchSchedules(
            originStopDetail.id, destinationStopDetail.id,
            date, mode, deviceId,
            object : DataCallback<List<ScheduleDTO>>() {
                override fun reportError(type: Int?, message: String?, exception: Throwable?) {
                    super.reportError(type, message, exception)
                    callbackSchedules.reportError(type, message, exception)
                }

                override fun handle(schedulesDtoList: List<ScheduleDTO>) {
                    super.handle(schedulesDtoList)
                    // The lines for the same mode are loaded only after the schedules arrive,
                    // because toScheduleList needs both. A failure in either step reaches
                    // callbackSchedules.
                    basicDataUseCase.loadLines(object : DataCallback<List<Line>>() {
                        override fun reportError(type: Int?, message: String?, exception: Throwable?) {
                            super.reportError(type, message, exception)
                            callbackSchedules.reportError(type, message, exception)
                        }

                        override fun handle(lines: List<Line>) {
                            super.handle(lines)
                            callbackSchedules.handle(Schedule.toScheduleList(schedulesDtoList, lines))
                        }

                    }, mode)
                }

            },
            callbackRates)
    }

    /**
     * Builds one container per schedule, in order, all sharing the same courseInfo.
     */
    fun buildTransferContainers(schedules: List<Schedule>, courseInfo: SearchCourseInfo): List<TransferContainer> {
        return ArrayList<TransferContainer>().apply {
            schedules.forEach {
                this.add(toTransferContainer(it, courseInfo))
            }
        }
    }
}
