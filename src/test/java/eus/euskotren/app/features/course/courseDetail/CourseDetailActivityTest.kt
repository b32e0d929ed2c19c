/*
 * Tests the journey result screen with searches built through the journey tab from Matiko to
 * Durango on tomorrow's date. results builds CourseDetailActivity from the search intent and keeps
 * its controller so a test can drive the lifecycle afterwards, then waits for the rows. Tests read
 * the rows' text, and the backend's request log shows the date and hour each search sent. The
 * cases are an arrival after midnight, no journey left that night, a restart that searches again,
 * and swapped stops.
 */
package eus.euskotren.app.features.course.courseDetail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R
import course.searchJourney
import eus.euskotren.app.startMain
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityTest {

    @get:Rule val rule = BackendRule()

    /**
     * Midnight at the start of tomorrow: searches at 23:15 or 23:45 then stay on one known date,
     * and the following date is known too.
     */
    private val tomorrow = DateTime().plusDays(1).withTimeAtStartOfDay()

    private lateinit var controller: ActivityController<CourseDetailActivity>

    private fun results(at: DateTime): CourseDetailActivity {
        val intent = startMain().searchJourney("Matiko", "Durango", at)
        controller = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup()
        // The activity is returned only after its rows have loaded.
        return controller.get().also { it.awaitRows() }
    }

    private fun CourseDetailActivity.awaitRows() {
        val list = findViewById<RecyclerView>(R.id.acd_rv_next_schedules)
        awaitUntil {
            // The progress bar must be gone, the adapter must hold more than one item, not just
            // one, and the first position must be bound before rows are read.
            findViewById<View>(R.id.courseProgressBar).visibility == View.GONE &&
                (list.adapter?.itemCount ?: 0) > 1 && list.findViewHolderForAdapterPosition(0) != null
        }
    }

    /**
     * !! fails the test when the row at that position is not bound.
     */
    private fun CourseDetailActivity.row(position: Int, id: Int) =
        findViewById<RecyclerView>(R.id.acd_rv_next_schedules).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun journeysOfTheBackendAsRowsWithAnArrivalPastMidnight() {
        val screen = results(tomorrow.withHourOfDay(23).withMinuteOfHour(15))

        assertEquals("23:30", screen.row(0, R.id.departureTime))
        // The 23:30 departure arrives at 00:10 on the next day, shown with "(+1)"; 23:30 to 00:10
        // gives the 40 minutes on the next line.
        assertEquals("00:10 (+1)", screen.row(0, R.id.arrivalTime))
        assertEquals("40 min", screen.row(0, R.id.duration))
        assertTrue(rule.backend.requests.any { it.contains("r=horario/json") && it.contains("fecha=${tomorrow.toString("yyyy-MM-dd")}") })
    }

    @Test
    fun withNoJourneyLeftTheNextDayIsSearchedFromMidnight() {
        // At 23:45 no journey is left that day, so the screen searches the following date from
        // 00:00.
        val screen = results(tomorrow.withHourOfDay(23).withMinuteOfHour(45))

        assertEquals("05:30", screen.row(0, R.id.departureTime))
        val dayAfter = tomorrow.plusDays(1).toString("yyyy-MM-dd")
        // The hour goes into the query URL-encoded, so "00:00" appears as "00%3A00".
        assertTrue(rule.backend.requests.any { it.contains("fecha=$dayAfter") && it.contains("hora=00%3A00") })

        // back from a journey's details the search runs again, and again goes on to the next day
        controller.pause().stop().restart().resume()
        // A count of 2 means the first search and the repeated one both went to the following
        // date.
        awaitUntil { rule.backend.requests.count { it.contains("fecha=$dayAfter") } == 2 }
        screen.awaitRows()
        assertEquals("05:30", screen.row(0, R.id.departureTime))
    }

    @Test
    fun swappedStopsWithNoJourneyLeftSearchTheNextDay() {
        val screen = results(tomorrow.withHourOfDay(23).withMinuteOfHour(15))
        // This button swaps origin and destination.
        screen.findViewById<View>(R.id.closeAppCompatImageView).performClick()

        // After the swap, the 23:15 search also found nothing left and moved on to the following
        // day from 00:00.
        awaitUntil { rule.backend.requests.any { it.contains("origenparadaid=108") && it.contains("hora=00%3A00") } }
        screen.awaitRows()
        assertEquals("05:00", screen.row(0, R.id.departureTime))
    }
}
