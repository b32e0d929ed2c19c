/*
 * Drives the account deletion confirmation from the profile screen against the fake backend held
 * by BackendRule. The delete button starts a pop-up activity, and the test builds that pop-up from
 * the started intent, clicks one of its buttons and hands the pop-up's result code back to the
 * profile screen. Cancel must leave the user record and the screen in place, while OK must empty
 * the backend's users and finish the profile screen.
 */
package eus.euskotren.app.features.popup

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.helpers.AppSettings
import app.helpers.TransportMode
import com.google.firebase.auth.FirebaseAuth
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.settings.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeneralPopUpTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun cancelAndOkReachTheProfilesDeleteConfirmation() {
        AppSettings.TransportModesDefaults.setMode(TransportMode.RAIL_WAY)
        val app = RuntimeEnvironment.getApplication()
        // The user is created through the FirebaseAuth instance Koin provides, and a backend
        // record is keyed by the same uid, so deletion can be checked by that key disappearing.
        val auth = GlobalContext.get().get<FirebaseAuth>()
        auth.createUserWithEmailAndPassword("ane@example.com", "secret1")
        val uid = auth.currentUser!!.uid
        rule.backend.users[uid] = mutableMapOf("id" to uid, "email" to "ane@example.com", "nombre" to "Ane")
        Robolectric.buildActivity(ProfileActivity::class.java, Intent(app, ProfileActivity::class.java)).setup().get().let { screen ->
            fun confirm(button: Int) {
                // Each call opens a fresh pop-up: Robolectric does not launch started activities
                // itself, so the intent is taken from the shadow's queue and built by hand.
                screen.findViewById<View>(R.id.deleteAccountButton).performClick()
                val intent = shadowOf(screen).nextStartedActivity
                val popup = Robolectric.buildActivity(GeneralPopUpActivity::class.java, intent).setup().get()
                assertTrue(popup.findViewById<TextView>(R.id.popUpTitle).text.isNotEmpty())
                assertTrue(popup.findViewById<TextView>(R.id.popUpText).text.isNotEmpty())
                assertTrue(popup.findViewById<TextView>(R.id.popUpButtonCancel).text.isNotEmpty())
                popup.findViewById<View>(button).performClick()
                assertTrue(popup.isFinishing)
                // Robolectric delivers no activity result on its own, so the pop-up's result code
                // is fed back through receiveResult to reach the profile screen's result handling.
                shadowOf(screen).receiveResult(intent, shadowOf(popup).resultCode, null)
            }
            confirm(R.id.popUpButtonCancel)
            assertTrue(uid in rule.backend.users)
            assertFalse(screen.isFinishing)
            confirm(R.id.popUpButtonOk)
            // Deletion completes asynchronously, so the test polls until the backend has no users
            // and the screen is finishing.
            awaitUntil { rule.backend.users.isEmpty() && screen.isFinishing }
        }
    }
}
