/*
 * Tests the stop detail screen and the stop picker against the fake backend. openStationScreen
 * starts the main screen in railway mode on its stops tab, moves the pager to the Stations page,
 * searches for the name, taps the matching text and builds StationDetailActivity from the intent
 * the tap started; openStation returns only the activity. The tests check the stop's address,
 * departures and notices, the favourite toggle through FavouritePlanSavedRepository, reloading on
 * resume, the accessibility alert, the green routes page and the picker returning its chosen stop
 * as a result.
 */
package eus.euskotren.app.features.stations

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.viewpager2.widget.ViewPager2
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import app.helpers.createCallback
import app.saved.data.FavouritePlanSavedRepository
import app.saved.model.FavouritePlanSavedItem
import app.transit2.StopDetail
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitStarted
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.lines.awaitText
import eus.euskotren.app.startMain
import eus.euskotren.app.features.lines.tap
import eus.euskotren.app.features.lines.textViews
import eus.euskotren.app.features.stations.stationDetail.StationDetailActivity
import eus.euskotren.app.features.stations.stationDetail.selectGreenRoute.SelectGreenRouteActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StationDetailTest {

    @get:Rule val rule = BackendRule()

    /** Opens the stop [name] from the Stations page of Main's stops tab in the railway mode. */
    private fun openStation(name: String): StationDetailActivity = openStationScreen(name).get()

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle, as the
     * pause and resume test does.
     */
    private fun openStationScreen(name: String): ActivityController<StationDetailActivity> {
        val main = startMain(TransportMode.RAIL_WAY, R.id.mmabnv_stops)
        // Page index 2 is the Stations page; idling lets the pager settle before the search view
        // is used.
        main.findViewById<ViewPager2>(R.id.tabs_pager).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<SearchView>(R.id.searchView).setQuery(name, false)
        tap(awaitText(main.window.decorView, name))
        // Robolectric does not start activities itself, so the intent the tap started is fetched
        // and built into the screen with a full setup.
        return Robolectric.buildActivity(StationDetailActivity::class.java, awaitStarted(main)).setup()
    }

    @Test
    fun detailShowsTheStopItsNextDeparturesAndKeepsItAsFavourite() {
        // a saved route from the stop is not the stop saved
        val repository = GlobalContext.get().get<FavouritePlanSavedRepository>()
        // Stop 108 is the origin of this saved route and also the stop opened as Durango below, as
        // the origen=108 request confirms.
        repository.addItem(FavouritePlanSavedItem(TransportMode.RAIL_WAY.code, 108, 101, Date()), createCallback({}))
        val detail = openStation("Durango")
        val root = detail.window.decorView

        awaitText(root, "San Ignazio kalea 8")
        awaitText(root, "Matiko")
        awaitText(root, "Night service on line E1")
        // The next departures request must carry the opened stop's id as its origin.
        assertTrue(rule.backend.requests.any { it.contains("horario/proximasSalidas") && it.contains("origen=108") })
        // This stop shows no alert, unlike Txurdinaga in the accessibility test.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.stopAlertButton).visibility)

        val favourite = shadowOf(detail).optionsMenu.findItem(R.id.mcda_favourite)
        // Selecting the same menu item twice toggles the stop into and then out of the favourites,
        // each time with its own message.
        detail.onOptionsItemSelected(favourite)
        awaitText(root, "Stop added to your favourites")
        assertTrue(runBlocking { repository.isStopSaved(108).first() })
        detail.onOptionsItemSelected(favourite)
        awaitText(root, "Stop removed from your favourites")
        // After the stop is removed only the route remains, found by its destination 101, so the
        // toggle did not delete the route that starts at the same stop.
        assertEquals(listOf(101), runBlocking { repository.getAllSavedItems().first() }.map { it.idDestinationStation })
    }

    @Test
    fun departuresReloadWhenTheScreenComesBack() {
        val screen = openStationScreen("Durango")
        awaitText(screen.get().window.decorView, "Matiko")
        val asked = { rule.backend.requests.count { it.contains("horario/proximasSalidas") } }
        val before = asked()

        // Pausing and resuming the same controller must ask for departures again, counted against
        // the number asked before.
        screen.pause().resume()
        awaitUntil { asked() > before }
    }

    @Test
    fun stopWithoutAccessibilityShowsTheAlert() {
        val detail = openStation("Txurdinaga")

        awaitText(detail.window.decorView, "This stop is not accessible to people with reduced mobility")
        tap(detail.findViewById(R.id.stopAlertButton))
        // The alert button opens a view intent, handled outside this activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).nextStartedActivity.action)
    }

    @Test
    fun greenRouteOpensTheRoutesPage() {
        val detail = openStation("Durango")

        tap(awaitText(detail.window.decorView, "Green routes"))

        val intent = awaitStarted(detail)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The view intent's data must end in the route page's path checked here.
        assertTrue(intent.dataString!!.endsWith("/urkiola"))
    }

    @Test
    fun pickerFiltersTheStopsAndReturnsTheChosenOne() {
        val main = startMain(TransportMode.RAIL_WAY)
        // Stops are looked up by id through BasicDataUseCase, and the !! fails the test if any of
        // the three is unknown.
        val stops = listOf(101, 104, 108).map { id ->
            GlobalContext.get().get<app.basicdata.BasicDataUseCase>().findStopById(id)!!
        }
        ActivityNavigator(main).openStationsSearch(stops, 7)
        val picker = Robolectric.buildActivity(StationsSearchActivity::class.java, awaitStarted(main)).setup().get()

        // The query bol must keep Bolueta and drop Matiko; idling lets the filtered list publish.
        picker.findViewById<SearchView>(R.id.stationsSearchView).setQuery("bol", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, textViews(picker.window.decorView, "Matiko").size)
        tap(awaitText(picker.window.decorView, "Bolueta"))

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker returns the chosen stop as a serialized StopDetail under KEY_STATION, and
        // Bolueta's id must be 104.
        assertEquals(104, (shadowOf(picker).resultIntent.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail).id)
    }
}
