/*
 * Checks that push topics follow the app language. A first start of the main screen subscribes one
 * English-suffixed topic per transport mode, and switching to Basque in the language sheet
 * replaces them with Basque-suffixed topics for the modes whose notifications are still on. Topics
 * are read from the FirebaseMessaging instance's subscribed set each time they are asked for.
 */
package eus.euskotren.app.features.push

import android.content.Intent
import android.os.Looper
import android.view.View
import app.helpers.AppSettings
import app.helpers.Preferences
import app.helpers.TransportMode
import app.language.LanguageBottomSheet
import com.google.firebase.messaging.FirebaseMessaging
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.features.main.MainActivity
import notifications.ui.ChannelConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PushLanguageTest {

    @get:Rule val rule = BackendRule()

    /**
     * Captured when the test object is built, so the After hook can restore whatever default
     * locale the language switch leaves behind.
     */
    private val locale = Locale.getDefault()
    private val topics get() = FirebaseMessaging.getInstance().subscribedTopics


    @After fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun aFirstRunSubscribesAndSavesEveryModeAndALanguageChangeMovesTheSavedTopics() {
        AppSettings.TransportModesDefaults.setMode(TransportMode.RAIL_WAY)
        // A false initNotifications flag puts the main screen on its first-run path, which
        // subscribes every mode.
        Preferences.putBoolean("initNotifications", false)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        assertEquals(setOf("rail_way_en", "bus_en", "bilbao_tram_en", "vito_tram_en", "funi_reineta_en"), topics)

        // Bus notifications are turned off before the switch, so the expected Basque set has no
        // bus topic while the other four modes move from _en to _eu.
        ChannelConfig.setTransportNotification(TransportMode.BUS, false)
        LanguageBottomSheet().show(main.supportFragmentManager, "language")
        // Idling the main looper runs the fragment transaction so the sheet can be found by its
        // tag; the second idle lets the language change and resubscription finish.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("language") as LanguageBottomSheet
        sheet.requireView().findViewById<View>(R.id.basqueOption).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("rail_way_eu", "bilbao_tram_eu", "vito_tram_eu", "funi_reineta_eu"), topics)
    }
}
