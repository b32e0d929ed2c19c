package app.helpers

import org.joda.time.DateTime
import org.joda.time.Instant
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/** The date and time formats the backend and the screens use. */
object DateUtils {

    /** Date of a schedule request and of a schedule's `fecha`. */
    fun scheduleDateFormat(): String = "yyyy-MM-dd"

    /** Time of a schedule request. */
    fun scheduleTimeFormat(): String = "HH:mm"

    /** Date and time of an incidence report and of a notice. */
    fun incidenceDateFormat(): String = "yyyy-MM-dd HH:mm:ss"

    fun incidenceDateFormatter(): DateTimeFormatter = DateTimeFormat.forPattern(incidenceDateFormat())

    /** Date and time of an emergency alert. */
    fun dateTimeFormat(): String = incidenceDateFormat()

    /** Date shown to the user. */
    fun datePattern(): String = "dd/MM/yyyy"

    /** Time shown to the user. */
    fun timePattern(): String = "HH:mm"

    /** How a remaining time under an hour is shown: its minutes. */
    fun remainingTimeFormat(remaining: Instant): DateTimeFormatter = DateTimeFormat.forPattern("m 'min'").withZoneUTC()

    /** A span of [minutes] as an instant from the epoch. */
    fun minutesToInstant(minutes: Int): Instant = Instant(minutes * 60_000L)

    /** The moment [secondsOfDay] seconds after the start of [date] (a schedule date); past 24 h it is the next day. */
    fun combineDateAndHour(date: String, secondsOfDay: Int): DateTime =
        DateTime.parse(date, DateTimeFormat.forPattern(scheduleDateFormat())).withTimeAtStartOfDay()
            .plusSeconds(secondsOfDay)


    /** A wait or walk as "1 h 5 min" or "5 min". */
    fun formatPeriod(period: Period): String {
        val normalized = period.normalizedStandard()
        val hours = normalized.days * 24 + normalized.hours
        return if (hours > 0) "$hours h ${normalized.minutes} min" else "${normalized.minutes} min"
    }
}
