/*
 * Runs BasicDataUseCase under Robolectric against the backend provided by BackendRule, with the
 * use case taken from Koin's global context. The first test loads green routes and lines, then
 * every stop, and checks the modes, the converted positions and a line lookup. The second test
 * makes the backend fail and expects InitDataException. Both wait with awaitUntil because the
 * callbacks arrive asynchronously.
 */
package app.basicdata

import app.errors.DataCallback
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.transit2.StopDetail
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasicDataUseCaseTest {

    /**
     * JUnit applies the rule around each test. Its backend's failing flag is what the second test
     * switches on.
     */
    @get:Rule val rule = BackendRule()

    /**
     * Declared as a getter, so every access asks Koin again instead of holding one instance.
     */
    private val useCase: BasicDataUseCase get() = GlobalContext.get().get()

    @Test
    fun loadsGreenRoutesAndEveryModesLinesAndStopsWithTheirPositions() {
        // ALL_MODES_WAY makes the loads cover every mode, which the set of four modes checked
        // below depends on.
        AppSettings.TransportModesDefaults.setMode(TransportMode.ALL_MODES_WAY)
        var greenRoutes: List<GreenRouteDTO>? = null
        var loaded = false
        useCase.loadGreenRoutes(object : DataCallback<List<GreenRouteDTO>>() {
            override fun handle(value: List<GreenRouteDTO>) { greenRoutes = value }
        })
        useCase.initBasicLines(object : DataCallback<Unit>() {
            override fun handle(value: Unit) { loaded = true }
        })
        // Waits for both callbacks, since the two loads may finish in either order.
        awaitUntil { loaded && greenRoutes != null }

        assertTrue(greenRoutes!!.isNotEmpty())
        var stops: List<StopDetail>? = null
        useCase.loadAllStops(object : DataCallback<List<StopDetail>>() {
            override fun handle(value: List<StopDetail>) { stops = value }
        })
        awaitUntil { stops != null }
        // Reducing the modes to a set checks that each of the four modes has at least one stop and
        // that no other mode appears.
        val modes = stops!!.map { it.mode }.toSet()
        assertEquals(setOf(TransportMode.RAIL_WAY, TransportMode.BILBAO_TRAM, TransportMode.VITO_TRAM, TransportMode.FUNI_REINETA), modes)
        // UTM 30N positions of the Basque Country come out as latitude ~43 N and longitude ~2-3 W
        stops!!.forEach {
            assertTrue("${it.name} lat ${it.lat}", it.lat in 42.5..43.5)
            assertTrue("${it.name} lng ${it.lng}", it.lng in -3.5..-2.0)
        }
        // Takes the first stop, finds its first line-station link in the current lines, and checks
        // that findLineById resolves that line id. This relies on initBasicLines having filled
        // getCurrentLines.
        val line = useCase.findLineById(stops!!.first().let { stop -> useCase.basicLinesRepository.getCurrentLines()!!.lineStations.first { it.stopId == stop.id }.lineId })
        assertNotNull(line)
    }

    @Test
    fun reportsTheErrorWhenTheBackendFails() {
        rule.backend.failing = true
        var error: Throwable? = null
        var loaded = false
        useCase.initBasicLines(object : DataCallback<Unit>() {
            // Overrides reportError to capture the throwable the use case reports.
            override fun reportError(code: Int?, message: String?, throwable: Throwable?) { error = throwable }
            override fun handle(value: Unit) { loaded = true }
        })
        awaitUntil { error != null }
        assertTrue(error is eus.euskotren.app.data.exception.InitDataException)
        // handle must not have run, so a failed load reports only the error and never a success.
        assertTrue(!loaded)
    }
}
