/*
 * Checks that bus mode opens on the list of bus lines and that tapping a timetable entry opens the
 * PDF viewer with that file's URL.
 */
package eus.euskotren.app.features.bus

import app.helpers.TransportMode
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitStarted
import eus.euskotren.app.features.lines.awaitText
import eus.euskotren.app.features.lines.tap
import eus.euskotren.app.features.settings.pdfViewer.PdfViewerActivity
import org.junit.Assert.assertEquals
import eus.euskotren.app.startMain
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusTabTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun busModeOpensOnTheThreeBusLines() {
        val main = startMain(TransportMode.BUS)
        val root = main.window.decorView

        awaitText(root, "Durango - Elorrio")
        awaitText(root, "Amorebieta - Galdakao")
        tap(awaitText(root, "A3911"))
        // With no target class, awaitStarted returns the next started activity whatever its class,
        // so the class is checked on the next line.
        val pdf = awaitStarted(main)
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        // The viewer receives the file's URL under the "urlFile" extra.
        assertEquals("https://api.railapp.example/pdf/A3911.pdf", pdf.getStringExtra("urlFile"))
    }

}
