/*
 * Wraps the line repository with lookups and callback adapters for lines, stops, green routes,
 * notices and accessibility. Most loaders hand the repository a DataCallback that runs the base
 * handling and then forwards the error or result to the caller's callback, sometimes reshaping the
 * data on the way. A line's stops are built by filtering line-station records by line and
 * direction, ordering them and joining them to stops by id. The stop lists from getLineWithStops
 * and deliverLineStops also flag each stop that shares its id with a green route. getLineWithStops
 * and findLineById read the repository's current lines synchronously and return null when none are
 * held.
 */
package app.basicdata

import app.basicdata.remote.LineRepository
import app.errors.DataCallback
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.helpers.createCallback
import app.transit2.TransitLines
import app.transit2.Line
import app.transit2.LineDirection
import app.transit2.Notice
import app.transit2.StopDetail
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import eus.euskotren.app.features.basicDataControl.data.model.NoticeDTO
import eus.euskotren.app.features.basicDataControl.data.model.NoticeSummaryDTO
import eus.euskotren.app.features.basicDataControl.data.model.StationsWithoutAccessibilityDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * basicLinesRepository is internal so the deferred loaders in this package can call its fetch
 * methods through this use case.
 */
class BasicDataUseCase(
    internal val basicLinesRepository: LineRepository,
    private val scope: CoroutineScope
) {
    fun initBasicLines(callback: DataCallback<Unit>){
        // The block runs in scope, so this returns before the work ends; the outcome reaches the
        // caller only through callback.
        scope.launch(block = InitBasicLinesCoroutine(callback, this))
    }

    fun loadGreenRoutes(callback: DataCallback<List<GreenRouteDTO>>){
        basicLinesRepository.loadGreenRoutes(createCallback(
            onError = { code, msg, err ->
                callback.reportError(code, msg, err)
            },
            onSuccess = { greenRoutes ->
                callback.handle(greenRoutes)
            }
        ))
    }

    fun checkAccessibility(stopDetail: StopDetail, callback: DataCallback<Boolean>) {
        basicLinesRepository.loadStopsWithoutAccessibility(object : DataCallback<StationsWithoutAccessibilityDTO>() {
            override fun reportError(errorCode: Int?, msg: String?, error: Throwable?) {
                // Each adapter calls super first so the base callback handling runs before the
                // caller is told.
                super.reportError(errorCode, msg, error)
                callback.reportError(errorCode, msg, error)
            }

            override fun handle(dataResponse: StationsWithoutAccessibilityDTO) {
                super.handle(dataResponse)
                // A stop counts as accessible when its id is absent from the list: id 12 against
                // [3, 12] gives false, and against [3] gives true.
                val stopWithoutAccessibility = dataResponse.stationsWithoutAccessibility.find { it == stopDetail.id }
                callback.handle(stopWithoutAccessibility == null)
            }
        })
    }

    /**
     * Reads the repository's stops synchronously; returns null when no stop has that id.
     */
    fun findStopById(id: Int): StopDetail? = basicLinesRepository.getAllStops().find { it.id == id }

    /**
     * Records are ordered by their order field, then each is joined to every stop with a matching
     * id. For example, records (order 2, stop 7) and (order 1, stop 5) give [stop 5, stop 7]. A
     * record with no matching stop adds nothing.
     */
    private fun findLineStops(lineId: Int, lines: TransitLines, direction: LineDirection): List<StopDetail> {
        return lines.lineStations
            .asSequence()
            .filter { it.lineId == lineId && it.direction == direction }
            .sortedBy { it.order }
            .flatMap { ls ->
                lines.stops.asSequence().filter { station -> station.id == ls.stopId }
            }
            .toList()
    }

    private fun deliverLineStops(lineId: Int, lines: TransitLines, callback: DataCallback<List<StopDetail>>, direction: LineDirection){
        val stops = findLineStops(lineId, lines, direction)

        // Sets the flag on the StopDetail objects held in lines.stops itself, since filter keeps
        // the same references.
        stops.forEach { s -> s.hasGreenRoutes = findGreenRouteForStop(s) != null }

        callback.handle(stops)
    }

    fun findGreenRouteForStop(stopDetail: StopDetail): GreenRouteDTO? {
        // Copies the green routes for every call, so flagging a list costs one copy per stop; a
        // match means the route id equals the stop id.
        return basicLinesRepository.copyGreenRoutes().find { it.id == stopDetail.id }
    }

    /**
     * Returns only the FORWARD direction, and returns null when no lines are loaded or the id is
     * unknown.
     */
    fun getLineWithStops(lineId: Int): Pair<Line, List<StopDetail>>? {
        val lines = basicLinesRepository.getCurrentLines() ?: return null

        val line = lines.lines.find { it.id == lineId}

        if (line == null) return null

        val stops = findLineStops(line.id, lines, LineDirection.FORWARD)

        stops.forEach { s -> s.hasGreenRoutes = findGreenRouteForStop(s) != null }

        return Pair(line, stops)
    }

    fun findLineById(id: Int): Line? {
        return basicLinesRepository.getCurrentLines()?.lines?.find { it.id == id}
    }

    fun loadLinesWithStations(callback: (List<Pair<Line, List<StopDetail>>>) -> Unit) {
        val result = ArrayList<Pair<Line, List<StopDetail>>>()
        basicLinesRepository.loadCurrentLines(callback = object: DataCallback<TransitLines>(){
            override fun handle(dataResponse: TransitLines) {
                super.handle(dataResponse)
                dataResponse.lines.forEach {
                    // Assumes getCurrentLines already holds every line in this response; a missing
                    // line makes the non-null assertion throw.
                    result.add(getLineWithStops(it.id)!!)
                }
                // The pairs keep the order of dataResponse.lines.
                callback.invoke(result)
            }
        })
    }

    fun loadStopsForLine(
        lineId: Int,
        callback: DataCallback<List<StopDetail>>,
        lineDirection: LineDirection
    ) {
        basicLinesRepository.loadCurrentLines(object: DataCallback<TransitLines>() {
            override fun reportError(errorCode: Int?, msg: String?, error: Throwable?) {
                super.reportError(errorCode, msg, error)
                callback.reportError(errorCode, msg, error)
            }
            override fun handle(dataResponse: TransitLines) {
                super.handle(dataResponse)
                deliverLineStops(lineId, dataResponse, callback, lineDirection)
            }
        })
    }

    /**
     * The default mode is read from AppSettings at each call, not when the object is built.
     */
    fun loadLines(callback: DataCallback<List<Line>>,
                  typeTransport: TransportMode = AppSettings.currentMode()
    ) {
        basicLinesRepository.loadLines(typeTransport = typeTransport, callback = object :
            DataCallback<TransitLines>() {
            override fun reportError(errorCode: Int?, msg: String?, error: Throwable?) {
                super.reportError(errorCode, msg, error)
                callback.reportError(errorCode, msg, error)
            }

            override fun handle(dataResponse: TransitLines) {
                super.handle(dataResponse)
                callback.handle(dataResponse.lines)
            }
        })
    }

    fun loadNotices(callback: DataCallback<List<Notice>>) {
        basicLinesRepository.loadNotices(object: DataCallback<List<NoticeDTO>>(){
            override fun reportError(errorCode: Int?, msg: String?, error: Throwable?) {
                super.reportError(errorCode, msg, error)
                callback.reportError(errorCode, msg, error)
            }

            override fun handle(dataResponse: List<NoticeDTO>) {
                super.handle(dataResponse)
                // The DTO list is converted to Notice objects before it is handed on.
                callback.handle(Notice.fromDtoList(dataResponse))
            }
        })
    }

    fun loadNoticeSummary(callback: DataCallback<NoticeSummaryDTO>) {
        basicLinesRepository.loadNoticeSummary(object: DataCallback<NoticeSummaryDTO>(){
            override fun reportError(errorCode: Int?, msg: String?, error: Throwable?) {
                super.reportError(errorCode, msg, error)
                callback.reportError(errorCode, msg, error)
            }

            override fun handle(dataResponse: NoticeSummaryDTO) {
                super.handle(dataResponse)
                callback.handle(dataResponse)
            }
        })
    }

    fun loadStopsByType(typeTransport: TransportMode, callback: DataCallback<List<StopDetail>>) {
        // The caller's callback goes straight to the repository, so any errors and stops arrive
        // unchanged.
        basicLinesRepository.loadLinesAsList(typeTransport, callback)
    }

    fun loadAllStops(callback: DataCallback<List<StopDetail>>) {
        basicLinesRepository.loadLinesAsList(AppSettings.currentMode(), callback)
    }

    fun loadStopsByTransport(typeTransport: TransportMode?, callback: DataCallback<List<StopDetail>>) {

        // The repository is always queried for the current mode; typeTransport only filters the
        // result afterwards.
        basicLinesRepository.loadLinesAsList(
            typeTransport = AppSettings.currentMode(),
            createCallback(
            onError = {code, msg, err -> callback.reportError(code, msg, err)},
            onSuccess = {stops ->
                if (typeTransport != null) {
                    // Keeps the stops whose mode can connect to the requested mode; a null mode
                    // skips the filter and returns every stop.
                    callback.handle(stops.filter{s -> s.mode.canConnectTo(typeTransport)})
                }else{
                    callback.handle(stops)
                }
            }
        ))
    }
}
