// The backend stand-in's answers about the network: lines, notices, timetables, computed from backend-data.json.
package eus.euskotren.backend

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs

/** An answer's HTTP status and the body to send as JSON. */
class Answer(val body: Any?, val status: Int = 200)

class NetworkAnswers(private val data: NetworkData) {

    /** BasicLinesDTO of the mode with [code]. */
    fun basicLines(code: Int): Map<String, Any> {
        val lines = data.lines.filter { it.mode == code }
        return mapOf(
            "lineas_explotacion" to lines.map { mapOf("idlineas_explotacion" to it.id, "nombre" to it.name, "idmodo" to it.mode) },
            "estaciones_lineas_explotacion" to lines.flatMap { line ->
                line.directions.flatMap { direction ->
                    direction.stops.mapIndexed { index, stop ->
                        mapOf(
                            "idestaciones_lineas_explotacion" to line.id * 1000 + direction.direction * 100 + index + 1,
                            "idestacion" to stop,
                            "orden" to index + 1,
                            "idlinea" to line.id,
                            "sentido" to direction.direction
                        )
                    }
                }
            },
            "detalleparadas" to data.stops.filter { it["modo"].asInt == code }.map { stop -> stop.deepCopy().apply { remove("zona") } }
        )
    }

    /** List<NoticeDTO> of the mode named [mode] (a TransportMode name); ALL_MODES_WAY gets all. */
    fun notices(mode: String?): Answer {
        if (mode.isNullOrBlank()) return missing("modo")
        return Answer(noticesOf(mode).map { notice ->
            mapOf(
                "id" to notice.id,
                "fecha_hora" to notice.date,
                "texto_euskera" to notice.eu,
                "texto_castellano" to notice.es,
                "texto_ingles" to notice.en,
                "texto_frances" to notice.fr,
                "visible" to "1",
                "id_modo_transporte" to (data.mode(notice.modes.first())?.code ?: 0).toString(),
                "identificador" to notice.id,
                "codigo" to notice.code,
                "fecha_usuario" to LocalDateTime.parse(notice.date, NOTICE_DATE).format(USER_DATE)
            ) + data.modes.associate { it.flag to if (it.name in notice.modes) "1" else "0" }
        })
    }

    /** NoticeSummaryDTO: how many notices the mode has, and the code of the newest. */
    fun noticeSummary(mode: String?): Answer {
        if (mode.isNullOrBlank()) return missing("modo")
        val notices = noticesOf(mode)
        return Answer(mapOf("numero" to notices.size, "codigo" to (notices.maxByOrNull { it.date }?.code ?: "")))
    }

    private fun noticesOf(mode: String): List<Notice> =
        if (mode == ALL_MODES) data.notices else data.notices.filter { mode in it.modes }

    /** List<NextDeparturesDTO> from the stop `origen` from the request's `fecha`/`hora`, or now. */
    fun nextDepartures(request: BackendStub.Request): Answer {
        val stop = request.int("origen") ?: return missing("origen")
        if (data.stop(stop) == null) return Answer(mapOf("error" to "No stop $stop"), 404)
        val at = requestDateTime(request) ?: return missing("fecha/hora")
        val mode = data.mode(request["modo"])
        return Answer(data.departuresFrom(stop, at.first)
            .filter { (trip, _) -> mode == null || trip.line.mode == mode.code }
            .take(NEXT_DEPARTURES)
            .map { (trip, time) ->
                mapOf(
                    "destino" to data.stopName(trip.lastStop),
                    "destinoId" to trip.lastStop,
                    "horaSalida" to time.toLocalTime().toSecondOfDay(),
                    "fecha_hora_salida" to iso(time),
                    "fecha_hora_salida_estimada" to iso(time),
                    "tiempoRestante" to Duration.between(at.first, time).toMinutes().toInt(),
                    "fecha" to iso(at.first)
                )
            })
    }

    /** ScheduleContainerDTO: journeys from `origenparadaid` to `destinoparadaid` on `fecha` from `hora`. */
    fun schedules(request: BackendStub.Request): Answer {
        val origin = request.int("origenparadaid") ?: return missing("origenparadaid")
        val destination = request.int("destinoparadaid") ?: return missing("destinoparadaid")
        val (at, dateFormat) = requestDateTime(request) ?: return missing("fecha/hora")
        val zones = abs(data.zone(origin) - data.zone(destination)) + 1
        val fares = data.modeOfCode(data.stopMode(origin))?.let { data.fares[it.name] }?.let { it.getOrNull(zones - 1) ?: it.last() }
        val journeys = data.journeys(origin, destination, at)
            .drop(request.int("desde") ?: 0)
            .take(request.int("numresultados") ?: Int.MAX_VALUE)
        return Answer(mapOf("respuesta" to journeys.mapIndexed { index, legs ->
            schedule(index + 1, legs, dateFormat, zones, fares, withTransfers = true)
        }))
    }

    /** One ScheduleDTO; a journey lists its legs (one when direct) in `transbordos`. */
    private fun schedule(
        id: Int,
        legs: List<Leg>,
        dateFormat: DateTimeFormatter,
        zones: Int,
        fares: String?,
        withTransfers: Boolean
    ): Map<String, Any?> {
        val first = legs.first()
        val last = legs.last()
        return mapOf(
            "id" to id,
            "id_linea" to first.trip.line.id,
            "origenparadaid" to first.fromStop,
            "origenhorareal" to first.departure.toLocalTime().toSecondOfDay(),
            "destinoparadaid" to last.toStop,
            // seconds from the start of `fecha`: past 86400 when the journey arrives after midnight
            "destinohorareal" to Duration.between(first.departure.toLocalDate().atStartOfDay(), last.arrival).seconds.toInt(),
            "fecha" to first.departure.format(dateFormat),
            "minutosrestantes" to Duration.between(now(), first.departure).toMinutes().toString(),
            "transbordos" to if (withTransfers) legs.map { schedule(id, listOf(it), dateFormat, zones, fares, false) } else emptyList(),
            "tarifa" to zones,
            "tarifasExtra" to fares,
            "finViajeName" to data.stopName(first.trip.lastStop),
            "finViajeId" to first.trip.lastStop.toString(),
            "id_viaje" to first.trip.id.toString()
        )
    }

    /** List<IntermediateStopsDTO>: the stops of today's trip `id_viaje` from `id_origen` to `id_destino`. */
    fun intermediateStops(request: BackendStub.Request): Answer {
        val tripId = request.int("id_viaje") ?: return missing("id_viaje")
        val trip = data.trip(tripId, now().toLocalDate()) ?: return Answer(mapOf("error" to "No trip $tripId today"), 404)
        val from = trip.indexOf(request.int("id_origen") ?: return missing("id_origen"))
        val to = trip.indexOf(request.int("id_destino") ?: return missing("id_destino"))
        if (from < 0 || to <= from) return Answer(mapOf("error" to "Trip $tripId does not run from id_origen to id_destino"), 404)
        return Answer((from..to).map { index ->
            val stop = trip.direction.stops[index]
            mapOf<String, Any>(
                "name" to data.stopName(stop),
                "date" to iso(trip.timeAt(index)),
                "id" to stop,
                "id_corresp" to (data.stop(stop)?.getAsJsonArray("corresp_ids")?.map { it.asInt } ?: emptyList<Int>()),
                "transfers" to data.walks.filter { it.from == stop || it.to == stop }.map { walk ->
                    mapOf("id" to if (walk.from == stop) walk.to else walk.from, "mins_walking" to walk.minutes, "meters_walking" to walk.meters)
                }
            )
        })
    }

    /** NumberTrainsContainerDTO of the infrastructure (the mode code; 0, the all-modes setting, for every one). */
    fun trainUnits(infrastructure: Int?): Map<String, Any> {
        val units = (if (infrastructure == 0) data.trainUnits.values.flatten() else null)
            ?: infrastructure?.let { data.trainUnits[it.toString()] }
            ?: return mapOf("error" to "No train units for id_infraestructura=$infrastructure", "datos" to emptyList<Any>())
        return mapOf("error" to "0", "datos" to units.map { mapOf("numero" to it) })
    }

    /** HeaderStationsContainerDTO: the end stops of the lines of the infrastructure (the mode code; 0 for every one). */
    fun headerStations(infrastructure: Int?): Map<String, Any> {
        val ends = data.lines.filter { infrastructure == 0 || it.mode == infrastructure }
            .flatMap { line -> line.directions.flatMap { listOf(it.stops.first(), it.stops.last()) } }
            .distinct()
        if (ends.isEmpty()) return mapOf("error" to "No header stations for id_infraestructura=$infrastructure", "datos" to emptyList<Any>())
        return mapOf("error" to "0", "datos" to ends.map { mapOf("id" to it, "nombre" to data.stopName(it)) })
    }

    /** A one-page PDF showing [title] (ASCII). */
    fun pdf(title: String): ByteArray {
        val text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        val content = "BT /F1 18 Tf 72 770 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { index, body ->
            pdf.length.also { pdf.append("${index + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return pdf.toString().toByteArray(Charsets.US_ASCII)
    }

    /**
     * The request's `fecha` and `hora` (now when neither is given; the day's start when only `fecha` is), with the date
     * format `fecha` came in, so answers give dates back the same way. Null when either can't be read.
     */
    private fun requestDateTime(request: BackendStub.Request): Pair<LocalDateTime, DateTimeFormatter>? {
        val dateText = request["fecha"]
        val timeText = request["hora"]
        if (dateText.isNullOrBlank() && timeText.isNullOrBlank()) return now() to DATE_FORMATS.first()
        val (date, format) = if (dateText.isNullOrBlank()) now().toLocalDate() to DATE_FORMATS.first()
        else DATE_FORMATS.firstNotNullOfOrNull { format -> parse(dateText) { LocalDate.parse(it, format) }?.let { it to format } } ?: return null
        val time = if (timeText.isNullOrBlank()) LocalTime.MIDNIGHT
        else TIME_FORMATS.firstNotNullOfOrNull { format -> parse(timeText) { LocalTime.parse(it, format) } } ?: return null
        return date.atTime(time) to format
    }

    private fun <T> parse(text: String, parser: (String) -> T): T? = try {
        parser(text.trim())
    } catch (e: Exception) {
        null
    }

    private fun missing(name: String) = Answer(mapOf("error" to "Missing or unreadable parameter: $name"), 400)

    private fun now(): LocalDateTime = LocalDateTime.now(ZONE).withNano(0)

    private fun iso(time: LocalDateTime): String = time.atZone(ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    private companion object {
        const val ALL_MODES = "ALL_MODES_WAY"
        const val NEXT_DEPARTURES = 10
        val ZONE: ZoneId = ZoneId.of("Europe/Madrid")
        val NOTICE_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val USER_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
        val DATE_FORMATS = listOf("yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "yyyy/MM/dd", "yyyyMMdd").map { DateTimeFormatter.ofPattern(it) }
        val TIME_FORMATS = listOf("HH:mm", "HH:mm:ss", "H:mm", "HHmm").map { DateTimeFormatter.ofPattern(it) }
    }
}
