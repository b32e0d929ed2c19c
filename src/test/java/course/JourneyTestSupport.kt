/*
 * Helpers drive the journey tab from tests. coursesTab waits for a CoursesFragment whose view
 * exists. pickStop taps a stop button, takes the intent sent to StationsSearchActivity, chooses
 * the stop named in the array it offers and hands it back as the picker's OK result. searchJourney
 * chains two picks, sets date and time through the fragment's picker callbacks, and taps send,
 * returning whatever intent that starts.
 */
package course

import android.app.Activity
import android.content.Intent
import android.view.View
import app.helpers.ActivityNavigator
import app.transit2.StopDetail
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.stations.StationsSearchActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

fun MainActivity.coursesTab(): CoursesFragment {
    var tab: CoursesFragment? = null
    // The lambda both stores the fragment in tab and ends the wait, so the !! below only runs
    // after a fragment with a view was found.
    awaitUntil { tab = supportFragmentManager.fragments.filterIsInstance<CoursesFragment>().firstOrNull { it.view != null }; tab != null }
    return tab!!
}

/** Taps [button] of the journey tab, waits for the station picker and hands back the stop named [name]. */
fun MainActivity.pickStop(tab: CoursesFragment, button: Int, name: String): Array<StopDetail> {
    tab.requireView().findViewById<View>(button).performClick()
    var picker: Intent? = null
    // Waits for any next started activity; the next line then requires it to be the station
    // picker.
    awaitUntil { picker = shadowOf(this).nextStartedActivity; picker != null }
    assertEquals(StationsSearchActivity::class.java.name, picker!!.component!!.className)
    @Suppress("UNCHECKED_CAST")
    val offered = picker!!.getSerializableExtra(ActivityNavigator.KEY_STATION) as Array<StopDetail>
    // first throws NoSuchElementException when the picker does not offer a stop with that name.
    val result = Intent().putExtra(ActivityNavigator.KEY_STATION, offered.first { it.name == name })
    // receiveResult delivers the result through the activity's onActivityResult path, as if the
    // picker had finished with this stop.
    shadowOf(this).receiveResult(picker, Activity.RESULT_OK, result)
    // Idles the main looper once so the tab can apply the picked stop before the next step.
    awaitUntil { true }
    return offered
}

/** Searches from [origin] to [destination] at [at] on the journey tab and returns the result list's intent. */
fun MainActivity.searchJourney(origin: String, destination: String, at: org.joda.time.DateTime): Intent {
    val tab = coursesTab()
    pickStop(tab, eus.euskotren.app.R.id.btnSelectOrigin, origin)
    pickStop(tab, eus.euskotren.app.R.id.btnSelectDestination, destination)
    // Joda months run 1 to 12 but the date-set callback takes a 0-based month, as DatePickerDialog
    // does; March, month 3, is passed as 2. The picker view argument is null.
    tab.onDateSet(null, at.year, at.monthOfYear - 1, at.dayOfMonth)
    tab.onTimeSet(null, at.hourOfDay, at.minuteOfHour)
    tab.requireView().findViewById<View>(eus.euskotren.app.R.id.fc_send_course).performClick()
    // Returns null if the send button started no activity.
    return shadowOf(this).nextStartedActivity
}
