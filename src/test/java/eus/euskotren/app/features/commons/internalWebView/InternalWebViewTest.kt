/*
 * Tests InternalWebViewActivity as the app's navigator opens it. open starts the main screen,
 * drops the intents it queued, lets the given navigator call start the web view screen, and builds
 * that screen from the resulting intent. Each test then checks the title, and the shadow WebView
 * shows what was loaded: raw HTML wrapped in a full page, a URL loaded directly, or the Twitter
 * timeline embed with its base URL and language.
 */
package eus.euskotren.app.features.commons.internalWebView

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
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
class InternalWebViewTest {

    @get:Rule val rule = BackendRule()

    private fun open(navigate: (ActivityNavigator) -> Unit): InternalWebViewActivity {
        val main = startMain(TransportMode.RAIL_WAY)
        // Drains the main screen's queued intents so that nextStartedActivity below is the one the
        // navigator call started.
        while (shadowOf(main).nextStartedActivity != null) Unit
        navigate(ActivityNavigator(main))
        // The screen is set up but not made visible; its title and WebView content are set anyway.
        return Robolectric.buildActivity(InternalWebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun htmlContentIsShownInAStyledPageUnderItsTitle() {
        val screen = open { it.openHtmlContent("Bidaiarien eskubideak", "<h1>Bidaiarien eskubideak</h1><p>Testu laburra.</p>") }
        assertEquals("Bidaiarien eskubideak", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The shadow records the last loadDataWithBaseURL call; the HTML given must appear inside
        // a full document that starts with a doctype.
        val page = shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("<!DOCTYPE html>") && page.data.contains("<p>Testu laburra.</p>"))
        // The left toolbar icon finishes the screen.
        screen.findViewById<View>(R.id.ivLeft).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aSectionUrlIsLoaded() {
        val screen = open { it.openInternalWebView("Barik txartela", "https://example.invalid/barik") }
        assertEquals("Barik txartela", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("https://example.invalid/barik", shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun theTwitterTimelineIsEmbeddedInTheAppLanguage() {
        val screen = open { it.openTwitterTimeline() }
        assertEquals(screen.getString(R.string.twitter), screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        val page = shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        // The timeline is loaded as page data with the Twitter base URL instead of being loaded as
        // a URL.
        assertEquals("http://twitter.com", page.baseUrl)
        // The embed's data-lang is "en", the language the tests run in.
        assertTrue(page.data, page.data.contains("data-lang=\"en\" class=\"twitter-timeline\""))
    }
}
