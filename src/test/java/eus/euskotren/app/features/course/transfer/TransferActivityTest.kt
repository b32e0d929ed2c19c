/*
 * Checks the detail screen of a journey with a transfer, from Matiko to Derio on next week's
 * Monday at 08:00. The test opens the first result, builds TransferActivity from the intent it
 * starts, and lays out the stop list so every row is bound. Even rows hold the stops with their
 * times and odd rows hold the legs and the wait; tapping a leg row expands its intermediate stops.
 */
package eus.euskotren.app.features.course.transfer

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R
import course.searchJourney
import eus.euskotren.app.startMain
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.course.courseDetail.CourseDetailActivity
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransferActivityTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun journeyWithATransferShowsEachLegItsStopsAndTheWait() {
        // Moving a week ahead before picking Monday gives a Monday that is always in the future,
        // because withDayOfWeek stays within the same week.
        val monday = DateTime().plusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY).withTime(8, 0, 0, 0)
        val results = Robolectric.buildActivity(CourseDetailActivity::class.java, startMain().searchJourney("Matiko", "Derio", monday)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.acd_rv_next_schedules)
        awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val detail = Robolectric.buildActivity(TransferActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        val stops = detail.findViewById<RecyclerView>(R.id.stopsList)
        awaitUntil { (stops.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView binds only rows that fit its layout, so it is laid out 4000 pixels tall
        // to bind all seven; otherwise findViewHolderForAdapterPosition gives null.
        stops.measure(0, 0); stops.layout(0, 0, 1080, 4000)
        val rows = (0 until stops.adapter!!.itemCount).map { stops.findViewHolderForAdapterPosition(it)!!.itemView }
        // Gives null when the row has no view with that id, since rows of different kinds carry
        // different ids.
        fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

        assertEquals(7, rows.size)
        // Etxebarri appears twice, once as the first leg's arrival and once as the second leg's
        // departure.
        assertEquals(listOf("Matiko", "Etxebarri", "Etxebarri", "Derio"), listOf(0, 2, 4, 6).map { rows[it].text(R.id.vhtns_stop_text) })
        assertEquals(listOf("08:00", "08:12", "08:40", "08:53"), listOf(0, 2, 4, 6).map { rows[it].text(R.id.vhtns_hour_text) })
        assertEquals("Wait for the connection", rows[3].text(R.id.transferTitle))
        // The train arrives at 08:12 and the connection leaves at 08:40, a 28 minute wait.
        assertEquals("28 min", rows[3].text(R.id.transferSubtitle))
        rows[1].performClick()
        val expanded = rows[1].findViewById<LinearLayout>(R.id.expandedStops)
        assertEquals(View.VISIBLE, expanded.visibility)
        // The expanded leg lists the stops between Matiko and Etxebarri.
        assertEquals(listOf("Zazpikaleak", "Bolueta"), (0 until expanded.childCount).map { expanded.getChildAt(it).text(R.id.stopName) })
        // The journey has two legs, and exactly two requests to the intermediate-stops route are
        // logged after the tap.
        assertEquals(2, rule.backend.requests.count { it.contains("r=horario/paradasIntermedias/json") })
    }
}
