/*
 * Covers the splash screen's start-up. On a first run it shows a language sheet, then the modes
 * picker, then the main screen in the chosen mode; when the backend fails it shows an error
 * overlay whose retry button loads again. Started activities are taken from Robolectric's queue
 * and built by hand, and waits go through awaitUntil since loading is asynchronous.
 */
package eus.euskotren.app.features.splash

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import eus.euskotren.app.R
import app.helpers.AppSettings
import app.helpers.TransportMode
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.data.exception.InitDataException
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.various.view.mode.ModesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun firstRunAsksLanguageThenModeThenShowsMainInThatMode() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var sheet: DialogFragment? = null
        // The sheet only appears after the start-up load, so its lookup by tag is polled rather
        // than done once.
        awaitUntil { sheet = splash.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") as DialogFragment?; sheet != null }
        // Choosing English makes the splash move on to the modes picker.
        sheet!!.requireDialog().findViewById<TextView>(R.id.englishOption).performClick()
        var modesIntent: android.content.Intent? = null
        awaitUntil { modesIntent = shadowOf(splash).nextStartedActivity; modesIntent != null }
        assertEquals(ModesActivity::class.java.name, modesIntent!!.component!!.className)

        val modes = Robolectric.buildActivity(ModesActivity::class.java, modesIntent).setup().get()

        modes.findViewById<android.view.View>(R.id.ClRailWay).performClick()
        val mainIntent = shadowOf(modes).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
        // Tapping the railway card both stores the current mode and starts MainActivity.
        assertEquals(TransportMode.RAIL_WAY, AppSettings.currentMode())

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        // The main screen built from the picker's intent must show the railway mode's label on its
        // change-mode button.
        assertEquals("Trena", main.findViewById<Button>(R.id.tmChangeMode).text.toString())
        // The courses item must be present in the bottom navigation menu in railway mode.
        assertNotNull(main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.amBottomNavigation).menu.findItem(eus.euskotren.app.R.id.mmabnv_courses))
    }



    @Test
    fun aBackendErrorShowsTheOverlayAndRetryLoadsAgain() {
        // The fake backend is set to fail before the splash is built, so the very first load
        // fails.
        rule.backend.failing = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val overlay = splash.findViewById<android.view.View>(R.id.le_container)
        val message = splash.findViewById<TextView>(R.id.errorMessageText)
        val retry = splash.findViewById<TextView>(R.id.errorActionButton)
        // each round asks the green routes, then the modes' lines (the first failure cancels the rest), and shows the error
        fun awaitError(round: Int) = awaitUntil {
            // Counts equal to the round number keep the second round from passing on the first
            // round's traces: one more green routes request and one more InitDataException logged
            // under the Crashlytics tag per round.
            rule.backend.requests.count { "ibilbidea-berdea" in it } == round &&
                ShadowLog.getLogsForTag("FirebaseCrashlytics").count { it.throwable is InitDataException } == round &&
                overlay.visibility == android.view.View.VISIBLE && message.text.toString() == "Something went wrong."
        }
        awaitError(1)

        // Retry while the backend still fails loads again and shows the error again
        retry.performClick()
        // Retry hides the overlay at once, before the new load fails and shows it again.
        assertEquals(android.view.View.GONE, overlay.visibility)
        awaitError(2)

        rule.backend.failing = false
        retry.performClick()
        // Once the backend answers, retry completes the load and the language sheet appears, as on
        // a normal first run.
        awaitUntil { splash.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") != null }
    }
}
