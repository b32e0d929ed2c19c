/*
 * Serves transit line data, notices, green routes and stops without accessibility from a Retrofit
 * service, and caches line data per transport mode. Line data is kept in four nullable fields
 * (railWay, bilbaoTram, vitoTram, funiReineta). Both the callback loaders and the suspend fetchers
 * fill these fields on first success, and later calls answer from memory without a request.
 * Combined views, such as merged lines and all stops, read only what those fields already hold and
 * never start loading, so a mode must be loaded before it appears in them. Notice requests are
 * keyed by the mode AppSettings reports at call time.
 */
package app.basicdata.remote

import app.errors.DataCallback

import app.helpers.ResultCallback
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.helpers.enqueueWithCallbacks
import app.helpers.handleResponse
import app.helpers.queueExtension

import app.transit2.StopDetail
import app.transit2.TransitLines

import eus.euskotren.app.features.basicDataControl.data.BasicLineService
import eus.euskotren.app.features.basicDataControl.data.model.BasicLinesDTO
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import eus.euskotren.app.features.basicDataControl.data.model.NoticeDTO
import eus.euskotren.app.features.basicDataControl.data.model.NoticeSummaryDTO
import eus.euskotren.app.features.basicDataControl.data.model.StationsWithoutAccessibilityDTO

import retrofit2.Call
import retrofit2.Response

class LineRepository(private val basicLinesService: BasicLineService) {

    /**
     * Each of these four caches stays null until its mode's first successful load, by either path,
     * and no code here resets it to null.
     */
    private var railWay: TransitLines? = null
    private var bilbaoTram: TransitLines? = null
    private var vitoTram: TransitLines? = null
    private var funiReineta: TransitLines? = null
    internal val greenRoutes: MutableList<GreenRouteDTO> = mutableListOf()

    /**
     * toList builds a new list, so callers get a snapshot that later changes to greenRoutes do not
     * affect, though the GreenRouteDTO elements themselves are shared.
     */
    fun copyGreenRoutes(): List<GreenRouteDTO> = greenRoutes.toList()

    /** Returns the cached lines of the current transport type; all modes are merged. */
    fun getCurrentLines(): TransitLines? {
        // Reads only cached fields and never starts a request. A mode not yet loaded yields null,
        // and BUS always yields null. ALL_MODES_WAY builds a fresh merge of whatever is cached,
        // which is an empty TransitLines if nothing is.
        val type = AppSettings.currentMode()
        return when(type) {
            TransportMode.RAIL_WAY      -> railWay
            TransportMode.BILBAO_TRAM   -> bilbaoTram
            TransportMode.VITO_TRAM     -> vitoTram
            TransportMode.FUNI_REINETA  -> funiReineta
            TransportMode.BUS -> null
            TransportMode.ALL_MODES_WAY -> mergeAll()
        }
    }

    fun loadNoticeSummary(callback: DataCallback<NoticeSummaryDTO>) {
        // The mode's string form is sent as the request argument, so the result reflects the mode
        // selected when the call is made, not when the response arrives.
        basicLinesService.getNumNotices(AppSettings.currentMode().toString())
            .queueExtension(NoticeSummaryCallback(callback))
    }

    fun loadNotices(callback: DataCallback<List<NoticeDTO>>) {
        basicLinesService.getNotices(AppSettings.currentMode().toString())
            .queueExtension(NoticeListCallback(callback))
    }

    /**
     * Success and failure go to separate handlers, and the success handler also receives this
     * repository.
     */
    fun loadGreenRoutes(callback: DataCallback<List<GreenRouteDTO>>) {
        basicLinesService.getGreenRoutes().enqueueWithCallbacks(
            GreenRouteResponseHandler(callback, this),
            GreenRouteErrorHandler(callback)
        )
    }

    /**
     * Goes through loadLines with an adapter, so caching and the BUS and ALL_MODES_WAY special
     * cases apply here too, and only the stops list reaches the caller.
     */
    fun loadLinesAsList(typeTransport: TransportMode, callback: DataCallback<List<StopDetail>>) {
        loadLines(typeTransport, callback = toStopsReporter(callback))
    }

    fun loadStopsWithoutAccessibility(callback: DataCallback<StationsWithoutAccessibilityDTO>) {
        basicLinesService.getStopsWithoutAccessibility().queueExtension(object :
            ResultCallback<StationsWithoutAccessibilityDTO> {
            override fun onFailure(
                call: Call<StationsWithoutAccessibilityDTO>,
                message: String?,
                t: Throwable
            ) {
                // No HTTP status is available on this path, so the code argument is null.
                callback.reportError(null, message, t)
            }

            override fun onResponse(
                call: Call<StationsWithoutAccessibilityDTO>,
                response: Response<StationsWithoutAccessibilityDTO>
            ) {
                // handleResponse decides whether this block runs; inside it the body is read with
                // !!, so the block relies on a non-null body.
                handleResponse(response, callback) {
                    callback.handle(response.body()!!)
                }
            }
        })
    }

    /** Returns all stops from all already-loaded transport type lines. */
    fun getAllStops(): List<StopDetail> {
        // Concatenates in a fixed mode order without removing duplicates, and returns an empty
        // list when no mode is cached.
        val stops = mutableListOf<StopDetail>()
        railWay?.let { stops.addAll(it.stops) }
        bilbaoTram?.let { stops.addAll(it.stops) }
        vitoTram?.let { stops.addAll(it.stops) }
        funiReineta?.let { stops.addAll(it.stops) }
        return stops
    }

    fun loadLines(typeTransport: TransportMode, callback: DataCallback<TransitLines>) {
        when(typeTransport) {
            // ALL_MODES_WAY merges only the modes already cached and BUS gets an empty
            // TransitLines; both answer synchronously without any request.
            TransportMode.ALL_MODES_WAY -> deliverAllLines(callback)
            TransportMode.BUS -> callback.handle(TransitLines(emptyList(), emptyList(), emptyList()))
            TransportMode.RAIL_WAY -> loadRailWay(callback)
            TransportMode.BILBAO_TRAM -> loadBilbaoTram(callback)
            TransportMode.VITO_TRAM -> loadVitoTram(callback)
            TransportMode.FUNI_REINETA -> loadFuniReineta(callback)
        }
    }

    fun loadCurrentLines(callback: DataCallback<TransitLines>) {
        loadLines(AppSettings.currentMode(), callback)
    }

    // ---------------------------------------------------------------
    // Suspend helpers (blocking execute())
    // ---------------------------------------------------------------

    suspend fun fetchFuniReineta(): TransitLines {
        // The cache is filled only on success, so after a thrown failure the next call sends the
        // request again.
        if (funiReineta == null) {
            // execute() blocks the calling thread despite the suspend modifier, and any exception
            // it throws propagates to the caller.
            val response = basicLinesService.getTypeTramReineta().execute()
            // A non-successful status or a null body throws an Exception carrying the error body
            // text, and the field stays null.
            funiReineta = if (response.isSuccessful && response.body() != null)
                TransitLines.fromDto(response.body()!!)
            else throw Exception("Error al obtener líneas del funicular Reineta: ${response.errorBody()?.string()}")
        }
        return funiReineta!!
    }


    suspend fun fetchRailWay(): TransitLines {
        if (railWay == null) {
            val response = basicLinesService.getTypeRailWay().execute()
            railWay = if (response.isSuccessful && response.body() != null) {
                // Rail data passes through fixCorrespondences before caching, as in loadRailWay,
                // so both paths cache the same adjusted stops.
                TransitLines.fromDto(fixCorrespondences(response.body()!!))
            } else throw Exception("Error al obtener líneas de tren: ${response.errorBody()?.string()}")
        }
        return railWay!!
    }

    suspend fun fetchBilbaoTram(): TransitLines {
        if (bilbaoTram == null) {
            val response = basicLinesService.getTypeBilbaoTram().execute()
            bilbaoTram = if (response.isSuccessful && response.body() != null)
                TransitLines.fromDto(response.body()!!)
            else throw Exception("Error al obtener líneas de tranvía de Bilbao: ${response.errorBody()?.string()}")
        }
        return bilbaoTram!!
    }


    suspend fun fetchVitoTram(): TransitLines {
        if (vitoTram == null) {
            val response = basicLinesService.getTypeVitoTram().execute()
            vitoTram = if (response.isSuccessful && response.body() != null)
                TransitLines.fromDto(response.body()!!)
            else throw Exception("Error al obtener líneas de tranvía de Vitoria: ${response.errorBody()?.string()}")
        }
        return vitoTram!!
    }

    // ---------------------------------------------------------------
    // Private helpers
    // ---------------------------------------------------------------

    private fun loadFuniReineta(callback: DataCallback<TransitLines>) {
        // Cached data is delivered at once on the caller's thread. Otherwise the request is
        // enqueued and the callback fires later.
        if (funiReineta == null) {
            basicLinesService.getTypeTramReineta().queueExtension(object : ResultCallback<BasicLinesDTO> {
                override fun onFailure(
                    call: Call<BasicLinesDTO>,
                    message: String?,
                    t: Throwable
                ) {
                    callback.reportError(null, message, t)
                }

                override fun onResponse(
                    call: Call<BasicLinesDTO>,
                    response: Response<BasicLinesDTO>
                ) {
                    // The cache is written before the callback runs, so code called from inside
                    // handle already sees the data. Calls made before the first response each send
                    // their own request, and each response overwrites the field.
                    handleResponse(response, callback) { body ->
                        funiReineta = TransitLines.fromDto(body!!)
                        callback.handle(funiReineta!!)
                    }
                }
            })
        } else {
            callback.handle(funiReineta!!)
        }
    }


    private fun loadRailWay(callback: DataCallback<TransitLines>) {
        if (railWay == null) {
            basicLinesService.getTypeRailWay().queueExtension(object: ResultCallback<BasicLinesDTO> {
                override fun onFailure(call: Call<BasicLinesDTO>, message: String?, t: Throwable) {
                    callback.reportError(null, message, t)
                }
                override fun onResponse(call: Call<BasicLinesDTO>, response: Response<BasicLinesDTO>) {
                    // fixCorrespondences runs on each fetched DTO before it is cached, so the
                    // marker is added once per downloaded response, never again on deliveries from
                    // cache.
                    handleResponse(response, callback) {body ->
                        railWay = TransitLines.fromDto(fixCorrespondences(body!!))
                        callback.handle(railWay!!)
                    }
                }
            })
        } else {
            callback.handle(railWay!!)
        }
    }

    private fun fixCorrespondences(dto: BasicLinesDTO): BasicLinesDTO {
        // Mutates the given DTO in place and returns the same instance. Example: stop 2639
        // arriving with correspondences [5] leaves with [5, -1], and every other stop is left
        // untouched.
        dto.stopDetails.forEach { stop ->
            // stop 2639 gets an extra correspondence marker
            if (stop.id == 2639) {
                stop.listIdCorrespondence.add(-1)
            }
        }
        return dto
    }

    private fun loadBilbaoTram(callback: DataCallback<TransitLines>) {
        if (bilbaoTram == null) {
            basicLinesService.getTypeBilbaoTram().queueExtension(object : ResultCallback<BasicLinesDTO> {
                override fun onFailure(
                    call: Call<BasicLinesDTO>,
                    message: String?,
                    t: Throwable
                ) {
                    callback.reportError(null, message, t)
                }

                override fun onResponse(
                    call: Call<BasicLinesDTO>,
                    response: Response<BasicLinesDTO>
                ) {
                    handleResponse(response, callback) { body ->
                        bilbaoTram = TransitLines.fromDto(body!!)
                        callback.handle(bilbaoTram!!)
                    }
                }
            })
        } else {
            callback.handle(bilbaoTram!!)
        }
    }

    private fun loadVitoTram(callback: DataCallback<TransitLines>) {
        if (vitoTram == null) {
            basicLinesService.getTypeVitoTram().queueExtension(object : ResultCallback<BasicLinesDTO> {
                override fun onFailure(
                    call: Call<BasicLinesDTO>,
                    message: String?,
                    t: Throwable
                ) {
                    callback.reportError(null, message, t)
                }

                override fun onResponse(
                    call: Call<BasicLinesDTO>,
                    response: Response<BasicLinesDTO>
                ) {
                    handleResponse(response, callback) { body ->
                        vitoTram = TransitLines.fromDto(body!!)
                        callback.handle(vitoTram!!)
                    }
                }
            })
        } else {
            callback.handle(vitoTram!!)
        }
    }

    private fun deliverAllLines(callback: DataCallback<TransitLines>) {
        // Delivers synchronously and never loads missing modes, so a caller that needs every mode
        // must load each one first.
        callback.handle(mergeAll())
    }

    private fun mergeAll(): TransitLines{
        // listOfNotNull drops modes not yet cached, and flatten concatenates the rest in railWay,
        // bilbaoTram, vitoTram, funiReineta order. Example: railWay with 3 lines and vitoTram with
        // 2, others null, gives 5 lines with rail first. The three lists are merged independently,
        // with no deduplication.
        return TransitLines(
            listOfNotNull(
                railWay?.lines,
                bilbaoTram?.lines,
                vitoTram?.lines,
                funiReineta?.lines
            ).flatten(),
            listOfNotNull(
                railWay?.lineStations,
                bilbaoTram?.lineStations,
                vitoTram?.lineStations,
                funiReineta?.lineStations,
            ).flatten(),
            listOfNotNull(
                railWay?.stops,
                bilbaoTram?.stops,
                vitoTram?.stops,
                funiReineta?.stops
            ).flatten()
        )
    }

    /** Wraps [callback] so that it receives only the stops of the loaded lines. */
    private fun toStopsReporter(callback: DataCallback<List<StopDetail>>): DataCallback<TransitLines> {
        // Adapter handed to loadLines: errors pass through with their code, message and throwable
        // unchanged, and successful results are narrowed to their stops list.
        return object : DataCallback<TransitLines>() {
            override fun reportError(code: Int?, errorMsg: String?, t: Throwable?) {
                // In both overrides the base DataCallback implementation runs before the call is
                // forwarded to the wrapped callback.
                super.reportError(code, errorMsg, t)
                callback.reportError(code, errorMsg, t)
            }

            override fun handle(dataResponse: TransitLines) {
                super.handle(dataResponse)
                callback.handle(dataResponse.stops)
            }
        }
    }

}
