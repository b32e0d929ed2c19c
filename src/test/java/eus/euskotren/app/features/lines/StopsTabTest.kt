/*
 * Checks the Stops section of the main screen: the railway plan diagram, the Lines and Stations
 * pages of its ViewPager2, and the single-list layout used in tram mode. The top-level helpers
 * find and tap views by their shown text, so tests need no row view ids. They are internal, so
 * other tests in the module can use them too. Each test starts Main on the stops tab, moves the
 * pager with stopsPage, waits for texts with awaitText, and checks the intent that a tap starts.
 */
package eus.euskotren.app.features.lines

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.viewpager2.widget.ViewPager2
import app.basicdata.BasicDataUseCase
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.helpers.createCallback
import app.transit2.StopDetail
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.lines.lineStations.LineStationsActivity
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.stations.stationDetail.StationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import eus.euskotren.app.awaitStarted
import eus.euskotren.app.startMain
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shown text views of [root] whose text is [text] (ignoring case). */
internal fun textViews(root: View, text: String): List<TextView> = when {
    // A view that is not VISIBLE hides its whole subtree, even children that are VISIBLE
    // themselves, because the recursion stops here. For example, text inside a GONE page is never
    // matched.
    root.visibility != View.VISIBLE -> emptyList()
    // The whole text must match, ignoring case: "bolueta" finds "Bolueta", but "Bolu" finds
    // nothing.
    root is TextView -> if (root.text.toString().equals(text, ignoreCase = true)) listOf(root) else emptyList()
    root is ViewGroup -> (0 until root.childCount).flatMap { textViews(root.getChildAt(it), text) }
    else -> emptyList()
}

/** Every shown text under [root]. */
internal fun texts(root: View): List<String> = when {
    root.visibility != View.VISIBLE -> emptyList()
    root is TextView -> listOf(root.text.toString())
    // Texts come out in view-tree order; this list only feeds the failure message of awaitText.
    root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

/** Clicks [view] or its nearest ancestor that listens to clicks, as a tap on it would. */
internal fun tap(view: View) {
    var v: View? = view
    // A row's text usually sits inside the view that listens for clicks, so the walk climbs
    // parents until it reaches one. If no ancestor listens, v ends null and the !! throws.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
    // Idling the main looper runs whatever the click posted to the main thread before the caller
    // checks its effects.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits until [text] shows under [root] and returns its view. */
internal fun awaitText(root: View, text: String): TextView {
    // When awaitUntil gives up with IllegalStateException, the failure is rethrown as an
    // AssertionError listing every shown text, so the report says what was on screen instead.
    try { awaitUntil { textViews(root, text).isNotEmpty() } } catch (e: IllegalStateException) { throw AssertionError("no '$text' in ${texts(root)}") }
    // When several views match, the first in tree order is returned.
    return textViews(root, text).first()
}

@RunWith(RobolectricTestRunner::class)
class StopsTabTest {

    @get:Rule val rule = BackendRule()

    private fun stopsPage(main: MainActivity, page: Int): View {
        // Setting currentItem only asks for the page; idling the main looper lets the pager create
        // and bind it. The whole window is returned, so later searches cover every shown view, not
        // only that page.
        main.findViewById<ViewPager2>(R.id.tabs_pager).currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        return main.window.decorView
    }

    /**
     * The railway plan must show stop names as text, and a tap must open the stop's detail screen
     * with the tapped StopDetail as the KEY_STATION extra.
     */
    @Test
    fun planShowsTheRailwayDiagramAndATapOpensTheStop() {
        val main = startMain(TransportMode.RAIL_WAY, R.id.mmabnv_stops)
        val root = stopsPage(main, 0)

        awaitText(root, "Etxebarri")
        awaitText(root, "Txurdinaga")
        awaitText(root, "Bolueta").let(::tap)

        val intent = awaitStarted(main)
        assertEquals(StationDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(104, (intent.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail).id)
    }

    @Test
    fun planOfAllModesSwitchesDiagramWithTheModeButtons() {
        val main = startMain(TransportMode.ALL_MODES_WAY, R.id.mmabnv_stops)
        val root = stopsPage(main, 0)
        awaitText(root, "Galdakao")

        // Each of these mode buttons must swap the diagram; Galdakao disappearing confirms the old
        // diagram is gone.
        main.findViewById<View>(R.id.button3).performClick()

        // TG1 reaches the stop it shares with TG2 one stop later than TG2 does: both lines stay on the diagram
        awaitText(root, "Lakua")
        awaitText(root, "Kristo")
        awaitText(root, "Ibaiondo")
        assertEquals(emptyList<TextView>(), textViews(root, "Galdakao"))

        main.findViewById<View>(R.id.button2).performClick()
        awaitText(root, "La Casilla")

        // a location found while the Lines page is shown reaches the plan when it comes back: the
        // nearest stop's departures are asked in the diagram's mode
        stopsPage(main, 1)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.26; longitude = -2.93; time = System.currentTimeMillis() }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        stopsPage(main, 0)
        // Waiting first for any proximasSalidas request keeps the assert from running before the
        // plan has asked. The assert then requires the mode shown after button2, BILBAO_TRAM, in
        // that query.
        awaitUntil { rule.backend.requests.any { "proximasSalidas" in it } }
        assertTrue(rule.backend.requests.any { "proximasSalidas" in it && "modo=BILBAO_TRAM" in it })
    }


    @Test
    fun linesPageListsTheLinesAndATapOpensTheLineWithItsStops() {
        val main = startMain(TransportMode.RAIL_WAY, R.id.mmabnv_stops)
        val root = stopsPage(main, 1)
        // Tab 1 must be titled Lines, which ties the page index passed to stopsPage to the Lines
        // tab.
        assertEquals("Lines", main.findViewById<TabLayout>(R.id.tabs_layout).getTabAt(1)!!.text)

        awaitText(root, "E2 Etxebarri - Lezama").let(::tap)

        val line = Robolectric.buildActivity(LineStationsActivity::class.java, awaitStarted(main)).setup().get()
        assertEquals("E2 Etxebarri - Lezama", line.findViewById<TextView>(R.id.titleText).text.toString())
        awaitText(line.window.decorView, "Txurdinaga")
        awaitText(line.window.decorView, "Derio")
        // Durango appears on the Stations page in this mode, so its absence here shows the line
        // screen lists only the tapped line's stops.
        assertEquals(emptyList<TextView>(), textViews(line.window.decorView, "Durango"))
    }

    @Test
    fun stationsPageFiltersByNameAndATapOpensTheStation() {
        val main = startMain(TransportMode.RAIL_WAY, R.id.mmabnv_stops)
        val root = stopsPage(main, 2)
        awaitText(root, "Amorebieta")

        // submit=false only changes the query text, so the list must filter as the user types
        // rather than on submit; "dur" keeps Durango and drops Amorebieta.
        main.findViewById<SearchView>(R.id.searchView).setQuery("dur", false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<TextView>(), textViews(root, "Amorebieta"))
        awaitText(root, "Durango").let(::tap)
        val intent = awaitStarted(main)
        assertEquals(StationDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(108, (intent.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail).id)
    }

    @Test
    fun tramStopsTabShowsTheStopsOfTheModesLine() {
        val main = startMain(TransportMode.BILBAO_TRAM, R.id.mmabnv_stops)
        val root = main.window.decorView

        awaitText(root, "TR Atxuri - La Casilla")
        awaitText(root, "Guggenheim").let(::tap)

        val intent = awaitStarted(main)
        assertEquals(304, (intent.getSerializableExtra(ActivityNavigator.KEY_STATION) as StopDetail).id)
        // Tram mode shows its one line's stops without the pager, so tabs_pager is absent from the
        // layout.
        assertNull(main.findViewById<View>(R.id.tabs_pager))
    }
}
