/*
 * Checks that the zoom screen loads an image into its PhotoView. With no extras it shows an image
 * and hides its loading view, and with the zoomKeyImage extra it shows the file at that path. Both
 * tests wait for the drawable because loading is asynchronous.
 */
package eus.euskotren.app.features.settings.zoom

import android.content.Intent
import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ZoomImageTest {

    @get:Rule val rule = BackendRule()

    // Nothing in this version opens the zoom screen: it is started directly
    @Test
    fun glideShowsTheImageInThePhotoViewAndHidesTheLoading() {
        val zoom = Robolectric.buildActivity(ZoomImageActivity::class.java).setup().get()
        val photo = zoom.findViewById<PhotoView>(R.id.photoView)
        awaitUntil { photo.drawable != null }
        assertEquals(View.GONE, zoom.findViewById<View>(R.id.zoomLoading).visibility)
    }

    @Test
    fun theImageTheIntentNamesIsShown() {
        val app = RuntimeEnvironment.getApplication()
        // An 80 by 10 PNG is written to the cache, so its shape identifies it once it is on
        // screen.
        val file = File(app.cacheDir, "plan.png").apply { ImageIO.write(BufferedImage(80, 10, BufferedImage.TYPE_INT_RGB), "png", this) }
        val intent = Intent(app, ZoomImageActivity::class.java).putExtra("zoomKeyImage", file.path)
        val photo = Robolectric.buildActivity(ZoomImageActivity::class.java, intent).setup().get().findViewById<PhotoView>(R.id.photoView)
        awaitUntil { photo.drawable != null }
        // Integer width over height is 80 / 10 = 8 for this file, and it stays 8 if the drawable
        // is scaled evenly.
        assertEquals(8, photo.drawable.intrinsicWidth / photo.drawable.intrinsicHeight)
    }
}
