package course

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import app.basicdata.BasicDataUseCase
import app.errors.ErrorReporter
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.transit2.StopDetail
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.main.MainActivity
import org.junit.Assert.assertEquals
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val STATION_PICKER = "eus.euskotren.app.features.stations.StationsSearchActivity"

/** The main screen in [mode] after the app's basic data loaded, as the splash leaves it. */
fun startMain(mode: TransportMode = TransportMode.RAIL_WAY): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
    AppSettings.TransportModesDefaults.setMode(mode)
    var loaded = false
    GlobalContext.get().get<BasicDataUseCase>().initBasicLines(object : ErrorReporter<Unit>() {
        override fun handle(dataResponse: Unit) { loaded = true }
    })
    awaitUntil { loaded }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun MainActivity.coursesTab(): CoursesFragment {
    var tab: CoursesFragment? = null
    awaitUntil { tab = supportFragmentManager.fragments.filterIsInstance<CoursesFragment>().firstOrNull { it.view != null }; tab != null }
    return tab!!
}

/** Taps [button] of the journey tab, waits for the station picker and hands back the stop named [name]. */
fun MainActivity.pickStop(tab: CoursesFragment, button: Int, name: String): Array<StopDetail> {
    tab.requireView().findViewById<View>(button).performClick()
    var picker: Intent? = null
    awaitUntil { picker = shadowOf(this).nextStartedActivity; picker != null }
    assertEquals(STATION_PICKER, picker!!.component!!.className)
    @Suppress("UNCHECKED_CAST")
    val offered = picker!!.getSerializableExtra(ActivityNavigator.stationKey) as Array<StopDetail>
    val result = Intent().putExtra(ActivityNavigator.stationKey, offered.first { it.name == name })
    shadowOf(this).receiveResult(picker, Activity.RESULT_OK, result)
    awaitUntil { true }
    return offered
}

/** Searches from [origin] to [destination] at [at] on the journey tab and returns the result list's intent. */
fun MainActivity.searchJourney(origin: String, destination: String, at: org.joda.time.DateTime): Intent {
    val tab = coursesTab()
    pickStop(tab, eus.euskotren.app.R.id.btnSelectOrigin, origin)
    pickStop(tab, eus.euskotren.app.R.id.btnSelectDestination, destination)
    tab.onDateSet(null, at.year, at.monthOfYear - 1, at.dayOfMonth)
    tab.onTimeSet(null, at.hourOfDay, at.minuteOfHour)
    tab.requireView().findViewById<View>(eus.euskotren.app.R.id.fc_send_course).performClick()
    return shadowOf(this).nextStartedActivity
}
