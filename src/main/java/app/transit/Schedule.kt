/*
 * Converts schedule DTOs into Schedule objects. It resolves each line from a given list, turns
 * origin and destination hours into full date-times, and parses rate text into Rate lists.
 * toScheduleList runs toSchedule for every DTO and shares one rate text across the list, while
 * toSchedule calls back into toScheduleList for transfers. getInterval gives the trip's time span.
 */
package app.transit

import app.helpers.AppSettings
import app.helpers.DateUtils
import app.transit2.Line
import eus.euskotren.app.data.model.ScheduleDTO
import org.joda.time.DateTime
import org.joda.time.Instant
import org.joda.time.Interval
import java.io.Serializable

data class Schedule(
    val id: Int,
    val line: Line?,
    val idLinea: Int,
    val stopOriginId: Int,
    val stopOriginDate: DateTime,
    val stopDestinationId: Int,
    val stopDestinationDate: DateTime,
    val minutesRemaining: Instant,
    val hasSchedulePassed: Boolean,
    val idTravel: Int?,
    val transfers: List<Schedule>?,
    val rates: List<Rate>?,
    val endLineStationName: String?
) : Serializable {

    companion object {
        fun toSchedule(
            currentScheduleDTO: ScheduleDTO,
            lines: List<Line>,
            rateExtra: String?
        ): Schedule {
            // Used when no entry in lines has the DTO's idLinea.
            val defaultLine =
                Line(-99, "", AppSettings.currentMode())
            // A minus sign marks a past departure: "-5" gives passed true and 5 minutes, and null
            // gives false and 0 minutes.
            val hasSchedulePassed: Boolean =
                (currentScheduleDTO.minutesRemaining?.contains("-") ?: false)
            val minutes =
                DateUtils.minutesToInstant(currentScheduleDTO.minutesRemaining?.replace("-", "")
                                                   ?.toInt() ?: 0)

            // If ids repeat, the first matching line wins.
            val transport = lines.firstOrNull { line -> line.id == currentScheduleDTO.idLinea }

            return Schedule(
                id = currentScheduleDTO.id,
                line = transport ?: defaultLine,
                idLinea = currentScheduleDTO.idLinea,
                stopOriginId = currentScheduleDTO.stopOriginId,
                stopOriginDate = DateUtils.combineDateAndHour(
                    currentScheduleDTO.date,
                    currentScheduleDTO.stopOriginHour
                ),
                stopDestinationId = currentScheduleDTO.stopDestinationId,
                stopDestinationDate = DateUtils.combineDateAndHour(
                    currentScheduleDTO.date,
                    currentScheduleDTO.stopDestinationHour
                ),
                minutesRemaining = minutes,
                hasSchedulePassed = hasSchedulePassed,
                idTravel = currentScheduleDTO.travelId?.toInt(),
                transfers = toScheduleList(currentScheduleDTO.transfers, lines),
                rates = Rate.parseRates(rateExtra ?: currentScheduleDTO.rateExtra),
                endLineStationName = currentScheduleDTO.endStationName
            )
        }

        fun toScheduleList(schedule: List<ScheduleDTO>?, lines: List<Line>): List<Schedule> {
            val newSchedule: MutableList<Schedule> = mutableListOf()
            // Set from the first DTO whose rateExtra is not null, then passed to every later DTO,
            // where toSchedule prefers it over that DTO's own text; DTOs before it get null rates.
            var rateExtra: String? = null
            schedule?.forEach {
                if (rateExtra == null) {
                    rateExtra = it.rateExtra
                }
                newSchedule.add(toSchedule(it, lines, rateExtra))
            }
            return newSchedule.toList()
        }
    }


    fun getInterval(): Interval {
        // Joda-Time's Interval rejects an end before its start. The fallback moves the destination
        // 24 hours ahead, so an origin of 23:50 and a destination of 00:10 on the same date give a
        // 20-minute span.
        return try {
             Interval(stopOriginDate,stopDestinationDate)
        } catch (e: Throwable) {
            // Destination before origin: the trip crosses midnight
            Interval(stopOriginDate,stopDestinationDate.plusHours(24))
        }
    }
}
