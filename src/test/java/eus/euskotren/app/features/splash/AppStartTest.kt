package eus.euskotren.app.features.splash

import android.Manifest
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import app.di.ViewIds
import app.helpers.AppSettings
import app.helpers.TransportMode
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.various.view.mode.ModesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule val rule = BackendRule()

    @Before fun grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    @Test
    fun firstRunAsksLanguageThenModeThenShowsMainInThatMode() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var sheet: DialogFragment? = null
        awaitUntil { sheet = splash.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") as DialogFragment?; sheet != null }
        sheet!!.requireDialog().findViewById<TextView>(ViewIds.englishOption).performClick()
        var modesIntent: android.content.Intent? = null
        awaitUntil { modesIntent = shadowOf(splash).nextStartedActivity; modesIntent != null }
        assertEquals(ModesActivity::class.java.name, modesIntent!!.component!!.className)

        val modes = Robolectric.buildActivity(ModesActivity::class.java, modesIntent).setup().get()

        modes.findViewById<android.view.View>(ViewIds.ClRailWay).performClick()
        val mainIntent = shadowOf(modes).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
        assertEquals(TransportMode.RAIL_WAY, AppSettings.currentMode())

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        assertEquals("Trena", main.findViewById<Button>(ViewIds.tmChangeMode).text.toString())
        assertNotNull(main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(ViewIds.amBottomNavigation).menu.findItem(eus.euskotren.app.R.id.mmabnv_courses))
    }
}
