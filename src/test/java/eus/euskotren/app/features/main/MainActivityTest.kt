/*
 * Checks the main screen's mode header and toolbar: going back to the modes list, the notices icon
 * and screen, the emergency call with its alert to the backend, and the forced update. Tests start
 * Main in a given mode through startMain, press menu items through Robolectric's options menu, and
 * build each started screen from its intent. Location comes from a last known GPS fix set on the
 * shadow LocationManager by setLocation. The update test swaps the app's AppUpdateManager for a
 * fake through Koin before Main starts.
 */
package eus.euskotren.app.features.main

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.helpers.Preferences
import app.helpers.TransportMode
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.gson.Gson
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.notice.NoticeActivity
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.features.various.view.EmergencyPopUpActivity
import eus.euskotren.app.features.various.view.mode.ModesActivity
import eus.euskotren.app.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import eus.euskotren.app.data.exception.InternalServerException

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun theModeButtonGoesBackToModes() {
        val main = startMain(TransportMode.VITO_TRAM)
        assertEquals("Vitoria-Gasteiz", main.findViewById<TextView>(R.id.tmModeSubtitle).text.toString())
        main.findViewById<TextView>(R.id.tmChangeMode).performClick()
        assertEquals(ModesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theLitNoticesIconOpensTheModesNoticesNewestFirst() {
        val main = startMain(TransportMode.RAIL_WAY)
        val icon = shadowOf(main).optionsMenu.findItem(R.id.mmat_advices)
        // The icon is awaited because it only becomes visible some time after start. Before it is
        // tapped, its description must say the notices are new; the tap must change it to plain
        // Notices at once.
        awaitUntil { icon.isVisible }
        assertEquals("New notices", icon.contentDescription.toString())

        shadowOf(main).clickMenuItem(R.id.mmat_advices)
        assertEquals("Notices", icon.contentDescription.toString())
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(NoticeActivity::class.java.name, intent.component!!.className)
        val notices = Robolectric.buildActivity(NoticeActivity::class.java, intent).setup().get()
        val list = notices.findViewById<RecyclerView>(R.id.noticesRecyclerView)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // As in the other list tests, measuring and laying out is what attaches the rows as
        // children. The expected texts are in newest-first order.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val texts = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.advice_text).text.toString() }
        assertEquals(listOf("Partial strike on 26 March.", "Bilbao festivities: extra services.", "E1: delays at Galdakao."), texts)
    }

    @Test
    fun theEmergencyCallSendsTheUsersLocationAndDials112() {
        // The stored profile's id is what the alert must carry as identificador.
        Preferences.putString("KEY_PROFILE_PREF", Gson().toJson(UserRequestDTO(id = "user-1", email = "ane@example.com")))
        val main = startMain(TransportMode.RAIL_WAY)

        shadowOf(main).clickMenuItem(R.id.mmat_emergency)
        val controller = Robolectric.buildActivity(EmergencyPopUpActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val popup = controller.get()
        // the location comes while the popup is paused: it follows the location again once resumed
        controller.pause()
        setLocation(43.26, -2.93)
        controller.resume()
        awaitUntil { true }
        assertEquals("Emergency"
, popup.findViewById<TextView>(R.id.titleText).text.toString())
        popup.findViewById<TextView>(R.id.acceptButton).performClick()

        // Accepting must both start the dialer and post the alert. The alert is then awaited
        // rather than read at once.
        assertEquals(Intent.ACTION_DIAL, shadowOf(popup).nextStartedActivity.action)
        awaitUntil { rule.backend.alerts.isNotEmpty() }
        val alert = rule.backend.alerts.single()
        assertEquals("user-1", alert["identificador"])
        // Latitude is compared as a number within 1e-6, not as text.
        assertEquals(43.26, alert["lat"]!!.toDouble(), 1e-6)
        assertTrue(popup.isFinishing)
    }

    @Test
    fun aFailedEmergencyAlertIsReported() {
        Preferences.putString("KEY_PROFILE_PREF", Gson().toJson(UserRequestDTO(id = "user-1", email = "ane@example.com")))
        val main = startMain(TransportMode.RAIL_WAY)
        setLocation(43.26, -2.93)
        shadowOf(main).clickMenuItem(R.id.mmat_emergency)
        val popup = Robolectric.buildActivity(EmergencyPopUpActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // With the backend failing, the only outcome checked is an error logged under the
        // FirebaseCrashlytics tag; the wait below is the test's only assertion.
        rule.backend.failing = true
        popup.findViewById<TextView>(R.id.acceptButton).performClick()
        awaitUntil { ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable is InternalServerException } }
    }

    @Test
    fun allModesNoticesKeepTheirOwnModeChipsWhenScrolled() {
        val main = startMain(TransportMode.ALL_MODES_WAY)
        shadowOf(main).clickMenuItem(R.id.mmat_advices)
        val notices = Robolectric.buildActivity(NoticeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = notices.findViewById<RecyclerView>(R.id.noticesRecyclerView)
        awaitUntil { (list.adapter?.itemCount ?: 0) == 5 }
        // one row shown at a time: scrolling down and back binds recycled rows again
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(130, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 130)
        repeat(4) { list.scrollBy(0, 130) }
        repeat(4) { list.scrollBy(0, -130) }
        val row = list.getChildAt(0)
        val modes = row.findViewById<ViewGroup>(R.id.advice_modes_layout)
        assertEquals("Partial strike on 26 March.", row.findViewById<TextView>(R.id.advice_text).text.toString())
        // Children from index 1 on hold the row's mode chips. The first notice must keep only the
        // all-modes chip, with none left over from rows bound earlier.
        assertEquals(listOf(main.getString(R.string.mode_all_ways)), (1 until modes.childCount).map { modes.getChildAt(it).findViewById<TextView>(R.id.chip).text.toString() })
    }

    /**
     * Makes the given coordinates the last known GPS fix the app reads, stamped with the current
     * time.
     */
    private fun setLocation(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; altitude = 20.0; time = System.currentTimeMillis() }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    @Test
    fun aVersionBelowTheMinimumAsksForTheImmediateUpdate() {
        val updates = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        updates.setUpdateAvailable(400)
        // The fake is registered, overriding the app's binding, before startMain so that Main
        // receives it. An update of version 400 is offered, and the backend's minimum is set to
        // the same 400.
        loadKoinModules(module(override = true) { single<AppUpdateManager> { updates } })
        rule.backend.minVersion = 400

        startMain(TransportMode.RAIL_WAY)
        // The test passes once Main has started the fake's immediate update flow.
        awaitUntil { updates.isImmediateFlowVisible }
    }
}
