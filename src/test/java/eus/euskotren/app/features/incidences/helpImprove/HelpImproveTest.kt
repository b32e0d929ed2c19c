/*
 * Walks the "help us improve" report form from start to end. A user signed in with a validated
 * backend account opens the form from the incidences tab. An empty comment is refused with a field
 * error and nothing is posted. The origin is filled from the station picker's result. A 503 answer
 * shows an error and leaves the form open with nothing stored. A second send posts one report and
 * finishes with RESULT_OK, and handing that result back to the main screen shows the thanks
 * snackbar.
 */
package eus.euskotren.app.features.incidences.helpImprove

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import eus.euskotren.app.R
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
import eus.euskotren.app.awaitUntil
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
class HelpImproveTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun anEmptyCommentIsRefusedThenTheReportIsPostedAndTheTabSaysSent() {
        // Signing in happens before the main screen starts, with the default validated value of 1,
        // so the gate lets the option through.
        val uid = signIn(rule, "ane@example.com")
        val main = startMain(TransportMode.BILBAO_TRAM)
        openIncidencesTab(main).clickOption("Help us improve")
        // The form is built by hand from the started intent, because starting an activity does not
        // create it here.
        val helpIntent = awaitStarted(main, HelpImproveActivity::class.java)
        val help = Robolectric.buildActivity(HelpImproveActivity::class.java, helpIntent).setup().get()

        // The toolbar action text is the form's send button.
        help.findViewById<TextView>(R.id.toolbarActionText).performClick()
        // With no comment, the send is refused with an error on the comments field, and nothing
        // reaches the backend.
        assertEquals("This field is required", help.findViewById<TextInputLayout>(R.id.commentsLayout).error.toString())
        assertTrue(rule.backend.qrsReports.isEmpty())

        // The origin from the station picker, handed back as the picker does
        help.findViewById<TextView>(R.id.originInput).requestFocus()
        // Focusing the origin field is what starts the station picker.
        val picker = awaitStarted(help, StationsSearchActivity::class.java)
        // The first offered stop is taken and returned to the form as an OK result.
        val stop = (picker.getSerializableExtra(ActivityNavigator.KEY_STATION) as Array<*>).first() as StopDetail
        shadowOf(help).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(ActivityNavigator.KEY_STATION, stop))
        assertEquals(stop.name, help.findViewById<TextView>(R.id.originInput).text.toString())

        help.findViewById<TextView>(R.id.whereInput).text = "Platform 2"
        help.findViewById<TextView>(R.id.commentsInput).text = "The lift is out of order"
        // A server down for maintenance: the form says so and stays open
        failWith503(rule, help, "The data could not be sent.") { help.findViewById<TextView>(R.id.toolbarActionText).performClick() }
        // The failed send stored no report and the form is still open.
        assertTrue(!help.isFinishing && rule.backend.qrsReports.isEmpty())
        help.findViewById<TextView>(R.id.toolbarActionText).performClick()
        awaitUntil { help.isFinishing }

        // single throws unless exactly one report is stored, which also shows the failed attempt
        // left nothing behind.
        val report = rule.backend.qrsReports.single()
        assertEquals(uid, report["identificador_usuario_app"])
        assertEquals("The lift is out of order", report["comentarios"])
        assertEquals("Platform 2", report["donde"])
        // The origin station is sent by its id, as text.
        assertEquals(stop.id.toString(), report["estacion_origen"])
        assertEquals(Activity.RESULT_OK, shadowOf(help).resultCode)

        // The result is handed to the main screen by hand, with no data, because the form was
        // built separately and its finish does not reach the main screen.
        shadowOf(main).receiveResult(helpIntent, Activity.RESULT_OK, null)
        assertEquals("Thank you! Your report has been sent", awaitSnackbar(main))
    }
}
