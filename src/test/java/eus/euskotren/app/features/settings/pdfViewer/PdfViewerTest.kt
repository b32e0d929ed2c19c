/*
 * Follows a PDF from the navigator call to the screen: openPdfViewer on a bare host activity
 * starts PdfViewerActivity, which downloads the document from the fake backend into its cache and
 * shows it in a PDFView. The test checks the request path, the cached bytes, the page count and
 * that the page paints dark pixels, then closes the viewer.
 */
package eus.euskotren.app.features.settings.pdfViewer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import app.helpers.ActivityNavigator
import com.github.barteksc.pdfviewer.PDFView
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewerTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun showsTheBusLinePdfFetchedThroughTheBaseUrlSetting() {
        // Any AppCompatActivity can host the navigator, since only the intent it starts is used.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ActivityNavigator(host).openPdfViewer("https://api.railapp.example/pdf/A3911.pdf")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, intent.component!!.className)

        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
        val file = File(viewer.cacheDir, "viewer.pdf")
        // Waits for both existence and a non-zero length, so a file still being written is not
        // read early.
        awaitUntil { file.exists() && file.length() > 0 }
        assertTrue(rule.backend.requests.contains("GET /pdf/A3911.pdf"))
        // Decoding the bytes as ASCII finds the line name the fake backend put in the document.
        assertTrue(String(file.readBytes(), Charsets.US_ASCII).contains("A3911 Bilbao - Durango"))
        val pdf = viewer.findViewById<PDFView>(R.id.pdfView)
        awaitUntil { pdf.pageCount == 1 }
        // the page is drawn: its dark text shows on the view
        val drawn = Bitmap.createBitmap(pdf.width, pdf.height, Bitmap.Config.ARGB_8888)
        pdf.draw(Canvas(drawn))
        val pixels = IntArray(drawn.width * drawn.height).also { drawn.getPixels(it, 0, drawn.width, 0, 0, drawn.width, drawn.height) }
        // An opaque pixel with red below 128 counts as dark text; a blank white page has none.
        assertTrue(pixels.any { Color.alpha(it) == 255 && Color.red(it) < 128 })
        viewer.findViewById<android.view.View>(R.id.pdfCloseButton).performClick()
        assertTrue(viewer.isFinishing)
    }
}
