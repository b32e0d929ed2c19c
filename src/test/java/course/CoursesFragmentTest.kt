package course

import android.widget.TextView
import app.di.ViewIds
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
        while (shadowOf(main).nextStartedActivity != null) Unit

        tab.requireView().findViewById<TextView>(ViewIds.fc_send_course).performClick()
        awaitUntil { true }
        assertNull("a search without both stops is refused", shadowOf(main).nextStartedActivity)

        main.pickStop(tab, ViewIds.btnSelectOrigin, "Matiko")
        val destinations = main.pickStop(tab, ViewIds.btnSelectDestination, "Durango")
        assertTrue(destinations.all { it.mode.canConnectTo(app.helpers.TransportMode.RAIL_WAY) })
        assertEquals("Matiko", tab.requireView().findViewById<TextView>(ViewIds.destinationStationText).text.toString())
        assertEquals("Durango", tab.requireView().findViewById<TextView>(ViewIds.originStationText).text.toString())
        main.pickStop(tab, ViewIds.btnSelectOrigin, "Zazpikaleak") // another origin the destination connects to keeps it

        tab.requireView().findViewById<TextView>(ViewIds.fc_send_course).performClick()
        val search = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, search.component!!.className)
        val info = search.getParcelableExtra<SearchCourseInfo>(ActivityNavigator.searchKey)!!
        assertEquals(listOf("Zazpikaleak", "Durango"), listOf(info.originStation.name, info.destinationStation.name))
    }

    @Test
    fun locationAvailableWithoutAFixYetIsNotShownAsUnavailable() {
        Preferences.putBoolean(TutorialHelper.tutorialKey, true)
        val tab = startMain().coursesTab()
        awaitUntil { true }
        assertEquals("", tab.requireView().findViewById<TextView>(ViewIds.nearestStop).text.toString())
    }
}
