// The made-up network of the backend stand-in, read from backend-data.json, and the timetable computed from it.
package eus.euskotren.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

/** "HH:mm" to minutes after midnight; hours past 23 are after midnight of the next day. */
fun toMinutes(time: String): Int = time.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

class Mode(val code: Int, val name: String, val file: String, val flag: String)

class Direction(
    val direction: Int,
    val stops: List<Int>,
    val minutes: List<Int>,
    val from: String,
    val to: String,
    val every: Int,
    val days: List<Int>
) {
    /** Departure times from the first stop, in minutes after the service day's midnight (past 1440 after midnight). */
    fun departures(): List<Int> = (toMinutes(from)..toMinutes(to) step every).toList()

    /** Minutes from the first stop to the stop at [index]. */
    fun offset(index: Int): Int = minutes.take(index).sum()
}

class Line(val id: Int, val name: String, val mode: Int, val directions: List<Direction>)

class Walk(val from: Int, val to: Int, val minutes: Int, val meters: Int)

class Notice(
    val id: String,
    val date: String,
    val modes: List<String>,
    val code: String,
    val eu: String,
    val es: String,
    val en: String?,
    val fr: String?
)

class BusLine(val name: String, val title: String, val pdf: String)

class UpdateInfo(val minimumAndroidVersion: Int, val recommendedAndroidVersion: Int)

/** One run of a line in one direction on one service day. */
class Trip(val line: Line, val direction: Direction, val index: Int, val serviceDay: LocalDate, val start: Int) {
    val id: Int get() = line.id * 10000 + direction.direction * 1000 + index

    fun indexOf(stop: Int): Int = direction.stops.indexOf(stop)

    fun timeAt(index: Int): LocalDateTime =
        serviceDay.atStartOfDay().plusMinutes((start + direction.offset(index)).toLong())

    fun timeAtStop(stop: Int): LocalDateTime = timeAt(indexOf(stop))

    val lastStop: Int get() = direction.stops.last()
}

/** A leg of a journey: a trip ridden from one stop index to a later one. */
class Leg(val trip: Trip, val from: Int, val to: Int) {
    val fromStop: Int get() = trip.direction.stops[from]
    val toStop: Int get() = trip.direction.stops[to]
    val departure: LocalDateTime get() = trip.timeAt(from)
    val arrival: LocalDateTime get() = trip.timeAt(to)
}

class NetworkData(
    val modes: List<Mode>,
    val stops: List<JsonObject>,
    val lines: List<Line>,
    val walks: List<Walk>,
    val notices: List<Notice>,
    val fares: Map<String, List<String>>,
    val trainUnits: Map<String, List<Int>>,
    val greenRoutes: JsonArray,
    val stopsWithoutAccessibility: List<Int>,
    val dynamicSections: JsonArray,
    val recommendation: JsonObject,
    val update: UpdateInfo,
    val busLines: List<BusLine>
) {
    fun stop(id: Int): JsonObject? = stops.firstOrNull { it["id"].asInt == id }

    fun stopName(id: Int): String = stop(id)?.get("nombre")?.asString ?: ""

    fun stopMode(id: Int): Int = stop(id)?.get("modo")?.asInt ?: 0

    fun zone(id: Int): Int = stop(id)?.get("zona")?.asInt ?: 1

    fun mode(name: String?): Mode? = modes.firstOrNull { it.name == name }

    fun modeOfCode(code: Int): Mode? = modes.firstOrNull { it.code == code }

    /** Every trip that runs on [serviceDay]. */
    fun trips(serviceDay: LocalDate): List<Trip> = lines.flatMap { line ->
        line.directions.filter { serviceDay.dayOfWeek.value in it.days }.flatMap { direction ->
            direction.departures().mapIndexed { index, start -> Trip(line, direction, index, serviceDay, start) }
        }
    }

    /** The trip with [id] on [serviceDay], or null when there is no such trip. */
    fun trip(id: Int, serviceDay: LocalDate): Trip? {
        val line = lines.firstOrNull { it.id == id / 10000 } ?: return null
        val direction = line.directions.firstOrNull { it.direction == id % 10000 / 1000 } ?: return null
        val start = direction.departures().getOrNull(id % 1000) ?: return null
        return Trip(line, direction, id % 1000, serviceDay, start)
    }

    /** Departures from [stop] at or after [at], of the trips of the day before (past midnight), of the day and of the next. */
    fun departuresFrom(stop: Int, at: LocalDateTime): List<Pair<Trip, LocalDateTime>> =
        (trips(at.toLocalDate().minusDays(1)) + trips(at.toLocalDate()) + trips(at.toLocalDate().plusDays(1)))
            .filter { trip -> trip.indexOf(stop).let { it >= 0 && it < trip.direction.stops.size - 1 } }
            .map { it to it.timeAtStop(stop) }
            .filter { !it.second.isBefore(at) }
            .sortedBy { it.second }

    /**
     * Journeys from [origin] to [destination] leaving at or after [at], with the trips of the service day [at] falls on:
     * direct ones, and for line pairs with no direct run, ones with one transfer at a stop both lines share.
     */
    fun journeys(origin: Int, destination: Int, at: LocalDateTime): List<List<Leg>> {
        val trips = trips(at.toLocalDate())
        val direct = trips.mapNotNull { trip ->
            val from = trip.indexOf(origin)
            val to = trip.indexOf(destination)
            if (from >= 0 && to > from && !trip.timeAt(from).isBefore(at)) listOf(Leg(trip, from, to)) else null
        }
        val firstTrips = trips.filter { it.indexOf(origin) >= 0 && it.indexOf(destination) < 0 }
        val secondTrips = trips.filter { it.indexOf(destination) > 0 && it.indexOf(origin) < 0 }
        val withTransfer = firstTrips.mapNotNull { first ->
            val from = first.indexOf(origin)
            if (first.timeAt(from).isBefore(at)) return@mapNotNull null
            (from + 1 until first.direction.stops.size).flatMap { change ->
                val arrival = first.timeAt(change)
                secondTrips.filter { it.line.id != first.line.id }.mapNotNull { second ->
                    val boarding = second.indexOf(first.direction.stops[change])
                    val to = second.indexOf(destination)
                    if (boarding in 0 until to && !second.timeAt(boarding).isBefore(arrival.plusMinutes(MIN_TRANSFER_MINUTES))) {
                        listOf(Leg(first, from, change), Leg(second, boarding, to))
                    } else null
                }
            }.minByOrNull { it.last().arrival }
        }
        // Of the transfer journeys reaching the destination at the same time, keep the one leaving last.
        val bestTransfers = withTransfer.groupBy { it.last().arrival }.values.map { same -> same.maxBy { it.first().departure } }
        return (direct + bestTransfers).sortedWith(compareBy({ it.first().departure }, { it.last().arrival }))
    }

    companion object {
        const val MIN_TRANSFER_MINUTES = 2L

        fun load(): NetworkData {
            val stream = NetworkData::class.java.getResourceAsStream("/backend-data.json")
                ?: error("backend-data.json is not on the classpath")
            return stream.reader(Charsets.UTF_8).use { Gson().fromJson(it, NetworkData::class.java) }
        }
    }
}
