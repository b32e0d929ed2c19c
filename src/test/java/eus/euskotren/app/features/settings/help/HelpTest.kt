/*
 * Starts the help screen with no intent extras and checks, through Robolectric's WebView shadow,
 * which page its web view was last asked to load.
 */
package eus.euskotren.app.features.settings.help

import android.webkit.WebView
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    @get:Rule val rule = BackendRule()

    // Nothing in this version opens Help: the screen is started directly
    @Test
    fun showsTheHelpPageInItsWebView() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // lastLoadedUrl records the address the activity passed to the web view; no page is
        // fetched under Robolectric.
        assertEquals("https://www.google.es/", shadowOf(help.findViewById<WebView>(R.id.wvHelpLoader)).lastLoadedUrl)
    }
}
