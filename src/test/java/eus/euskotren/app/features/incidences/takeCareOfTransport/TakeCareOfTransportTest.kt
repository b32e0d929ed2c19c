/*
 * Drives the "Take care of your transport" incidence report from start to finish under
 * Robolectric. Each test opens the flow from the main screen and builds every next activity from
 * the intent the previous one started. Results are handed back by hand with receiveResult, because
 * separately built activities are not linked to each other. The BackendRule field is the fake
 * server, and its incidenceReports list is what each test reads to check what was posted.
 * clickRow, pick and graffitiForm hold the shared steps: tapping a list row by its text, filling a
 * field through its picker screen, and reaching the Graffiti form.
 */
package eus.euskotren.app.features.incidences.takeCareOfTransport

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import app.incidences.awaitSnackbar
import eus.euskotren.app.awaitStarted
import app.incidences.clickOption
import app.incidences.failWith503
import app.incidences.openIncidencesTab
import app.incidences.signIn
import app.transit2.StopDetail
import com.google.android.material.textfield.TextInputLayout
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.incidences.search.HeadersStationSearchActivity
import eus.euskotren.app.features.incidences.search.TransportNumbersSearchActivity
import eus.euskotren.app.features.incidences.selectTransportMode.SelectTransportModeActivity
import eus.euskotren.app.features.incidences.takeCareOfTransport.form.TakeCareOfTransportFormActivity
import eus.euskotren.app.features.stations.StationsSearchActivity
import eus.euskotren.app.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TakeCareOfTransportTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own rule, and
     * reports posted in one test never show in another.
     */
    @get:Rule val rule = BackendRule()

    /** Lays [list] out and clicks its row whose [textId] reads [text]. */
    private fun clickRow(list: RecyclerView, textId: Int, text: String) {
        // Rows can exist only once the adapter has items, so this wait comes before layout; an
        // adapter that is still missing counts as 0 items through the ?: fallback.
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Robolectric runs no real layout pass, so the list has no row views as children until it
        // is measured and laid out here. The 5000-pixel height lets every row that fits be
        // attached. A row below that line is not a child, so first finds no match and throws
        // NoSuchElementException.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(textId).text == text }.performClick()
    }

    /** Focuses the form's [field], picks [text] in the [picker] that opens, and hands the choice back. */
    private fun pick(form: Activity, field: Int, picker: Class<out Activity>, text: String) {
        // Focusing the field is what makes the form start its picker. awaitStarted returns the
        // intent of that start, and it is reused below as the request that receiveResult answers.
        form.findViewById<TextView>(field).requestFocus()
        val intent = awaitStarted(form, picker)
        // Building the picker from the form's own intent gives it the extras the form chose. Every
        // picker used with this helper is expected to list its rows under stationsList, with their
        // text in searchItemText.
        val search = Robolectric.buildActivity(picker, intent).setup().get()
        clickRow(search.findViewById(R.id.stationsList), R.id.searchItemText, text)
        // The picker's result code and data are copied back to the form as if the platform had
        // delivered them. The intent must be the one the form started for the result to match its
        // request.
        shadowOf(form).receiveResult(intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    }

    /** Opens the incidence grid of [gridIntent], chooses Graffiti and opens its form. */
    private fun graffitiForm(gridIntent: Intent): TakeCareOfTransportFormActivity {
        // The grid is dropped once the form exists, so tests that use this helper never read the
        // grid's own result.
        val grid = Robolectric.buildActivity(TakeCareOfTransportActivity::class.java, gridIntent).setup().get()
        clickRow(grid.findViewById(R.id.recycler), R.id.typeIncidenceText, "Graffiti")
        return Robolectric.buildActivity(TakeCareOfTransportFormActivity::class.java,
            awaitStarted(grid, TakeCareOfTransportFormActivity::class.java)).setup().get()
    }

    /**
     * Follows one tram report through every state: refused by local validation, unit numbers
     * refused by the server, a send refused, a send accepted, and then the thank-you snackbar on
     * the main screen once the results travel back through the grid.
     */
    @Test
    fun aTransportReportNeedsItsNumberThenIsPostedAndTheTabSaysSent() {
        // The uid from signIn is what the posted report must carry as identificador.
        val uid = signIn(rule, "ane@example.com")
        val main = startMain(TransportMode.BILBAO_TRAM)
        openIncidencesTab(main).clickOption("Take care of your transport")
        val gridIntent = awaitStarted(main, TakeCareOfTransportActivity::class.java)
        val grid = Robolectric.buildActivity(TakeCareOfTransportActivity::class.java, gridIntent).setup().get()
        clickRow(grid.findViewById(R.id.recycler), R.id.typeIncidenceText, "Graffiti")

        val formIntent = awaitStarted(grid, TakeCareOfTransportFormActivity::class.java)
        val form = Robolectric.buildActivity(TakeCareOfTransportFormActivity::class.java, formIntent).setup().get()
        assertEquals("Graffiti", form.findViewById<TextView>(R.id.atcotf_tramTypeTiet).text.toString())
        // Tapping the toolbar text submits the form. With no unit number yet, it must stop at the
        // required-field error and post nothing.
        form.findViewById<TextView>(R.id.toolbarCenterRightTV_toolbarId).performClick()
        assertEquals("This field is required", form.findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).error.toString())
        assertTrue(rule.backend.incidenceReports.isEmpty())

        // The unit numbers refused (503) say so; then the unit number from its picker, filled from appGetValoresTren
        failWith503(rule, form, "Something went wrong.") { form.findViewById<TextView>(R.id.atcotf_tramNumberTiet).requestFocus() }
        pick(form, R.id.atcotf_tramNumberTiet, TransportNumbersSearchActivity::class.java, "402")
        assertEquals("402", form.findViewById<TextView>(R.id.atcotf_tramNumberTiet).text.toString())

        // A refused send must leave the form open and post nothing, so the retry below can still
        // succeed from the same form.
        failWith503(rule, form, "The data could not be sent.") { form.findViewById<TextView>(R.id.toolbarCenterRightTV_toolbarId).performClick() }
        assertTrue(!form.isFinishing && rule.backend.incidenceReports.isEmpty())
        form.findViewById<TextView>(R.id.toolbarCenterRightTV_toolbarId).performClick()
        awaitUntil { form.isFinishing }
        // single() throws unless exactly one report exists, so this also proves the refused
        // attempt left no report behind.
        val report = rule.backend.incidenceReports.single()
        assertEquals("GRAFFITI", report["type"])
        assertEquals("402", report["numUT"])
        assertEquals(uid, report["identificador"])

        // Each hop passes only a result code, with no data. The form's code makes the grid finish,
        // and the grid's code makes the main screen show the snackbar.
        shadowOf(grid).receiveResult(formIntent, shadowOf(form).resultCode, null)
        assertTrue(grid.isFinishing)
        shadowOf(main).receiveResult(gridIntent, shadowOf(grid).resultCode, null)
        assertEquals("Thank you! Your report has been sent", awaitSnackbar(main))
    }

    /**
     * In all-modes a mode chooser comes before the grid, and its choice travels as the
     * TRANSPORT_MODE_SELECTED extra. For rail, a header station is asked for besides the unit
     * number, and it is posted under destination.
     */
    @Test
    fun inAllModesTheReportFirstAsksWhichTransportThenTakesItsNumberAndHeaderStation() {
        signIn(rule, "ane@example.com")
        val main = startMain(TransportMode.ALL_MODES_WAY)
        openIncidencesTab(main).clickOption("Take care of your transport")
        val chooser = Robolectric.buildActivity(SelectTransportModeActivity::class.java,
            awaitStarted(main, SelectTransportModeActivity::class.java)).setup().get()

        chooser.findViewById<android.view.View>(R.id.railwayModeLayout).performClick()
        val gridIntent = awaitStarted(chooser, TakeCareOfTransportActivity::class.java)
        assertEquals(TransportMode.RAIL_WAY, gridIntent.getSerializableExtra("TRANSPORT_MODE_SELECTED"))
        val form = graffitiForm(gridIntent)
        pick(form, R.id.atcotf_tramNumberTiet, TransportNumbersSearchActivity::class.java, "901")
        // The header-station field is focused once under a 503 before pick focuses it again, so a
        // refused load must not stop the second focus from opening the picker.
        failWith503(rule, form, "Something went wrong.") { form.findViewById<TextView>(R.id.atcotf_tramNameTiet).requestFocus() }
        pick(form, R.id.atcotf_tramNameTiet, HeadersStationSearchActivity::class.java, "Lezama")

        form.findViewById<TextView>(R.id.toolbarCenterRightTV_toolbarId).performClick()
        awaitUntil { form.isFinishing }
        val report = rule.backend.incidenceReports.single()
        assertEquals(listOf("901", "Lezama"), listOf(report["numUT"], report["destination"]))
    }

    /**
     * A report about a station rather than a unit. The station radio button switches the form to
     * its station field, and the station picker is answered directly without being built.
     */
    @Test
    fun aStationReportTheServerRefusesSaysSoThenIsPostedWithItsStation() {
        signIn(rule, "ane@example.com")
        val main = startMain(TransportMode.BILBAO_TRAM)
        openIncidencesTab(main).clickOption("Take care of your transport")
        val form = graffitiForm(awaitStarted(main, TakeCareOfTransportActivity::class.java))
        form.findViewById<TextView>(R.id.atcotf_station_rb).performClick()
        form.findViewById<TextView>(R.id.atcotf_stationNameTiet).requestFocus()
        val picker = awaitStarted(form, StationsSearchActivity::class.java)
        // The picker's request carries its stops as a serialized array under KEY_STATION. The
        // first one is sent back as the chosen station, so the test does not depend on a fixed
        // station name.
        val stop = (picker.getSerializableExtra(ActivityNavigator.KEY_STATION) as Array<*>).first() as StopDetail
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(ActivityNavigator.KEY_STATION, stop))

        failWith503(rule, form, "The data could not be sent.") { form.findViewById<TextView>(R.id.toolbarCenterRightTV_toolbarId).performClick() }
        assertTrue(!form.isFinishing && rule.backend.incidenceReports.isEmpty())
        form.findViewById<TextView>(R.id.toolbarCenterRightTV_toolbarId).performClick()
        awaitUntil { form.isFinishing }
        assertEquals(stop.name, rule.backend.incidenceReports.single()["station"])
    }
}
