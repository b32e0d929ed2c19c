/*
 * Tests the journey tab. The first test checks that sending without both stops starts nothing,
 * then picks the stops through the station picker helpers, checks which destinations are offered
 * and which names each text field shows, changes the origin and sends, expecting the result screen
 * to receive the chosen pair. The second test opens the tab with the tutorial preference set and
 * checks that the nearest-stop text stays empty.
 */
package course

import android.widget.TextView
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import app.helpers.Preferences
import app.helpers.TutorialHelper
import app.search.model.SearchCourseInfo
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.startMain
import eus.euskotren.app.features.course.courseDetail.CourseDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoursesFragmentTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun stopsFromThePickerThenSearchOpensTheResultList() {
        val main = startMain()
        val tab = main.coursesTab()
        // Drains the intents queued while the main screen started, so the assertNull below sees
        // only what the send button starts.
        while (shadowOf(main).nextStartedActivity != null) Unit

        tab.requireView().findViewById<TextView>(R.id.fc_send_course).performClick()
        // With a condition that is already true, awaitUntil just idles the main looper once,
        // letting posted work run.
        awaitUntil { true }
        assertNull("a search without both stops is refused", shadowOf(main).nextStartedActivity)

        main.pickStop(tab, R.id.btnSelectOrigin, "Matiko")
        val destinations = main.pickStop(tab, R.id.btnSelectDestination, "Durango")
        // pickStop returns the whole array offered to the destination picker; each of those stops
        // must connect to RAIL_WAY.
        assertTrue(destinations.all { it.mode.canConnectTo(app.helpers.TransportMode.RAIL_WAY) })
        assertEquals("Matiko", tab.requireView().findViewById<TextView>(R.id.destinationStationText).text.toString())
        assertEquals("Durango", tab.requireView().findViewById<TextView>(R.id.originStationText).text.toString())
        main.pickStop(tab, R.id.btnSelectOrigin, "Zazpikaleak") // another origin the destination connects to keeps it

        tab.requireView().findViewById<TextView>(R.id.fc_send_course).performClick()
        // With both stops chosen, send starts CourseDetailActivity directly, with a
        // SearchCourseInfo under KEY_SEARCH.
        val search = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, search.component!!.className)
        val info = search.getParcelableExtra<SearchCourseInfo>(ActivityNavigator.KEY_SEARCH)!!
        // The later origin replaced Matiko, and Durango stayed the destination.
        assertEquals(listOf("Zazpikaleak", "Durango"), listOf(info.originStation.name, info.destinationStation.name))
    }

    @Test
    fun locationAvailableWithoutAFixYetIsNotShownAsUnavailable() {
        // The tutorial key is stored as true before the tab is opened.
        Preferences.putBoolean(TutorialHelper.tutorialKey, true)
        val tab = startMain().coursesTab()
        awaitUntil { true }
        // BackendRule grants the location permissions but there is no location fix, and the
        // nearest-stop text must stay empty.
        assertEquals("", tab.requireView().findViewById<TextView>(R.id.nearestStop).text.toString())
    }
}
