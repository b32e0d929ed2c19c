package eus.euskotren.app.features.course.courseDetail

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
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

@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityTest {

    @get:Rule val rule = BackendRule()

    private val tomorrow = DateTime().plusDays(1).withTimeAtStartOfDay()

    private fun results(at: DateTime): CourseDetailActivity {
        val intent = startMain().searchJourney("Matiko", "Durango", at)
        val screen = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(ViewIds.acd_rv_next_schedules)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 1 && list.findViewHolderForAdapterPosition(0) != null }
        return screen
    }

    private fun CourseDetailActivity.row(position: Int, id: Int) =
        findViewById<RecyclerView>(ViewIds.acd_rv_next_schedules).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun journeysOfTheBackendAsRowsWithAnArrivalPastMidnight() {
        val screen = results(tomorrow.withHourOfDay(23).withMinuteOfHour(15))

        assertEquals("23:30", screen.row(0, ViewIds.departureTime))
        assertEquals("00:10 (+1)", screen.row(0, ViewIds.arrivalTime))
        assertEquals("40 min", screen.row(0, ViewIds.duration))
        assertTrue(rule.backend.requests.any { it.contains("r=horario/json") && it.contains("fecha=${tomorrow.toString("yyyy-MM-dd")}") })
    }

    @Test
    fun withNoJourneyLeftTheNextDayIsSearchedFromMidnight() {
        val screen = results(tomorrow.withHourOfDay(23).withMinuteOfHour(45))

        assertEquals("05:30", screen.row(0, ViewIds.departureTime))
        val dayAfter = tomorrow.plusDays(1).toString("yyyy-MM-dd")
        assertTrue(rule.backend.requests.any { it.contains("fecha=$dayAfter") && it.contains("hora=00%3A00") })
    }
}
