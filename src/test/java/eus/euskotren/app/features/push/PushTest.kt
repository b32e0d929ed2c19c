/*
 * Exercises push notifications along three paths: the settings screen toggling topics per mode and
 * per line, the same screen's nested line lists after scrolling on a short screen, and the
 * messaging service turning an incoming message into a system notification. openPushConfig first
 * waits for the basic line data through BasicDataUseCase, since the settings rows and their line
 * lists are built from it. Subscriptions are checked through FirebaseMessaging's subscribed topics
 * set.
 */
package eus.euskotren.app.features.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import app.basicdata.BasicDataUseCase
import app.helpers.createCallback
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule val rule = BackendRule()

    /**
     * A getter, so each use reads the application of the running Robolectric environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the notification settings, once the lines the splash loads are there, and returns its list of modes. */
    private fun openPushConfig(): RecyclerView {
        var loaded = false
        // The callback sets the local flag, which awaitUntil polls; the settings screen is only
        // built after this load has finished.
        GlobalContext.get().get<BasicDataUseCase>().initBasicLines(createCallback({ loaded = true }))
        awaitUntil { loaded }
        val push = Robolectric.buildActivity(PushConfigActivity::class.java, Intent(app, PushConfigActivity::class.java)).setup().get()
        val modes = push.findViewById<RecyclerView>(R.id.pushConfigRecyclerView)
        // Waits for both adapter items and laid-out children, because the tests read rows through
        // getChildAt.
        awaitUntil { (modes.adapter?.itemCount ?: 0) > 0 && modes.childCount > 0 }
        return modes
    }

    @Test
    fun modeAndLineSwitchesSubscribeAndUnsubscribeTheirTopics() {
        val modes = openPushConfig()
        // The first laid-out row must be the railway mode, which the label check below confirms.
        val railway = modes.getChildAt(0)
        val modeSwitch = railway.findViewById<SwitchMaterial>(R.id.transportSwitch)
        assertEquals(app.getString(R.string.railway), modeSwitch.text.toString())
        val topics = { FirebaseMessaging.getInstance().subscribedTopics }

        // Turning the mode on subscribes its own topic, rail_way_en, and fills its nested line
        // list.
        modeSwitch.performClick()
        assertTrue(topics().toString(), "rail_way_en" in topics())
        val lines = railway.findViewById<RecyclerView>(R.id.lineRecycler)
        awaitUntil { lines.childCount > 0 }
        // each line's switch shows its code
        assertEquals(listOf("E1", "E2"), (0 until lines.childCount).map { lines.getChildAt(it).findViewById<SwitchMaterial>(R.id.lineSwitch).text.toString() })
        val firstLine = lines.getChildAt(0).findViewById<SwitchMaterial>(R.id.lineSwitch)
        assertTrue(firstLine.isChecked)
        // Every topic other than the mode's counts as a line topic, and there must be one per line
        // in the adapter, so turning the mode on also turned all its lines on.
        val lineTopics = topics().filter { it != "rail_way_en" }
        assertEquals(lines.adapter!!.itemCount, lineTopics.size)

        // Turning one line off must drop exactly one line topic and leave the mode topic
        // subscribed.
        firstLine.performClick()
        assertFalse(firstLine.isChecked)
        assertEquals(lineTopics.size - 1, topics().count { it != "rail_way_en" })
        assertTrue("rail_way_en" in topics())
    }

    // On a small screen the list scrolls, and a row comes back bound to another mode
    @Test @Config(qualifiers = "h240dp")
    fun aModeWithOneLineListsNoneAfterTheListScrolls() {
        val modes = openPushConfig()
        modes.scrollBy(0, 1000)
        // a line of the Vitoria-Gasteiz tram switched off at the bottom, then back to the top
        modes.getChildAt(0).findViewById<RecyclerView>(R.id.lineRecycler).getChildAt(0).findViewById<SwitchMaterial>(R.id.lineSwitch).performClick()
        // Idling lets the line switch's change settle before scrolling back rebinds the row.
        shadowOf(Looper.getMainLooper()).idle()
        modes.scrollBy(0, -1000)
        val bilbaoTram = modes.getChildAt(1)
        assertEquals(app.getString(R.string.bilbao_tram), bilbaoTram.findViewById<SwitchMaterial>(R.id.transportSwitch).text.toString())
        // The second row now shows the Bilbao tram, and its nested line list must have no children
        // after the rebinding.
        assertEquals(0, bilbaoTram.findViewById<RecyclerView>(R.id.lineRecycler).childCount)
    }

    @Test
    fun aMessageBecomesANotificationThatOpensMain() {
        val service = Robolectric.buildService(EuskoTrenPushService::class.java).create().get()
        // The message is passed straight to onMessageReceived on a directly created service, as
        // the messaging library would do on delivery.
        service.onMessageReceived(RemoteMessage("Delays on E1", "Trains run 10 minutes late"))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if the service posted no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("notifications", notification.channelId)
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        assertEquals("Delays on E1", shadowOf(notification).contentTitle)
        assertEquals("Trains run 10 minutes late", shadowOf(notification).contentText)
        // The content intent's saved intent shows where tapping the notification leads, which must
        // be MainActivity.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }
}
