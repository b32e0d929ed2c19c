/*
 * Writes a schedule's arrival time and journey duration into a header view that holds arrivalTime
 * and duration text views.
 */
package app.views

import android.content.Context
import android.view.View
import android.widget.TextView
import app.helpers.DateUtils
import app.transit.Schedule
import eus.euskotren.app.R

/** Fills a journey's header: its arrival time and how long it takes. */
object ScheduleHeaderBinder {

    fun bindSchedule(context: Context, view: View, schedule: Schedule) {
        view.findViewById<TextView>(R.id.arrivalTime).text = schedule.stopDestinationDate.toString(DateUtils.timePattern())
        // The duration comes from the schedule's interval; for example, 65 minutes prints as "1 h
        // 5 min" inside the journey_duration string.
        view.findViewById<TextView>(R.id.duration).text =
            context.getString(R.string.journey_duration, DateUtils.formatPeriod(schedule.getInterval().toPeriod()))
    }
}
