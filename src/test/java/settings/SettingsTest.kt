/*
 * Robolectric tests for the settings tab of MainActivity and for the profile screen it opens, run
 * against the HTTP backend that BackendRule provides. openSettingsTab opens the tab and clears out
 * any intents started during setup, so that each later nextStartedActivity check sees only the
 * intent from the click just made. signedInUser signs in a user through the FirebaseAuth held by
 * Koin and stores that user's record in the backend under the uid. The call order matters: the
 * profile tests sign in before opening the tab, while the first test signs in afterwards and then
 * calls tab.reload() so the fragment picks up the change.
 */
package settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.helpers.AppSettings
import app.helpers.TransportMode
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.login.LoginActivity
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.popup.GeneralPopUpActivity
import eus.euskotren.app.features.push.PushConfigActivity
import eus.euskotren.app.features.settings.policy.PolicyActivity
import eus.euskotren.app.features.settings.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule val rule = BackendRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts with the same default transport mode, no matter what an earlier test set.
     */
    @Before fun setUp() = AppSettings.TransportModesDefaults.setMode(TransportMode.RAIL_WAY)


    private fun openSettingsTab(): Pair<MainActivity, SettingsFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Page index 4 is the settings page; passing false switches pages at once, with no scroll
        // animation.
        main.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(4, false)
        var tab: SettingsFragment? = null
        // The lambda fetches the fragment again on each poll and stores it in tab. The wait ends
        // only when the fragment exists and its view has been created.
        awaitUntil { tab = main.pagerAdapter.getSettingsFragment(); tab?.view != null }
        // This loop pops every activity MainActivity started during setup and has no body of its
        // own, so assertions made after a click read only that click's intent.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // tab holds the fragment whose view the wait above just saw.
        return main to tab!!
    }

    private fun signedInUser(): String {
        // currentUser is read right after this call without waiting on the returned task, so the
        // test relies on this FirebaseAuth signing the user in before the call returns.
        val auth = GlobalContext.get().get<FirebaseAuth>()
        auth.createUserWithEmailAndPassword("ane@example.com", "secret1")
        val uid = auth.currentUser!!.uid
        // The phone number is stored as a Long and the birth date as yyyy-MM-dd. The profile test
        // expects them to appear as "600111222" and "17/05/1990".
        rule.backend.users[uid] = mutableMapOf("id" to uid, "email" to "ane@example.com", "nombre" to "Ane",
            "apellido1" to "Etxeberria", "telefono_movil" to 600111222L, "fecha_nacimiento" to "1990-05-17")
        return uid
    }

    @Test
    fun eachEntryOpensItsScreenAndProfileNeedsASignedInUser() {
        val (main, tab) = openSettingsTab()
        val view = tab.requireView()
        // No user is signed in yet, so the session label shows the not-signed-in text, and the
        // profile entry leads to LoginActivity.
        assertEquals(app.getString(R.string.settings_not_signed_in), view.findViewById<TextView>(R.id.settingsSession).text.toString())
        view.findViewById<View>(R.id.settingsProfile).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.settingsNotifications).performClick()
        assertEquals(PushConfigActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.settingsPolicy).performClick()
        val policyIntent = shadowOf(main).nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, policyIntent.component!!.className)
        view.findViewById<View>(R.id.settingsAppSettings).performClick()
        // The app-settings entry is checked by its action rather than by a component class.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)

        // The intent captured from the click builds PolicyActivity, so the activity receives
        // whatever extras the fragment put into the intent.
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, policyIntent).setup().get()
        assertEquals(app.getString(R.string.privacy_policy), policy.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals(app.getString(R.string.policy_text), policy.findViewById<TextView>(R.id.policyText).text.toString())

        signedInUser()
        // Signing in does not change an already loaded tab until reload() runs. After the reload
        // the label is formatted with the user's email.
        tab.reload()
        assertEquals(app.getString(R.string.settings_signed_in_as, "ane@example.com"), view.findViewById<TextView>(R.id.settingsSession).text.toString())
        view.findViewById<View>(R.id.settingsProfile).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileLoadsSavesAndDeletesTheAccount() {
        // The user is signed in before the tab opens, so the profile entry goes straight to
        // ProfileActivity.
        val uid = signedInUser()
        val (main, tab) = openSettingsTab()
        tab.requireView().findViewById<View>(R.id.settingsProfile).performClick()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val name = profile.findViewById<TextView>(R.id.nameInput)
        // The form fills in asynchronously from the backend, so the test waits for the name before
        // checking the other fields.
        awaitUntil { name.text.toString() == "Ane" }
        assertEquals("ane@example.com", profile.findViewById<TextView>(R.id.emailInput).text.toString())
        assertEquals("600111222", profile.findViewById<TextView>(R.id.phoneInput).text.toString())
        assertEquals("17/05/1990", profile.findViewById<TextView>(R.id.birthDateInput).text.toString())

        // An empty name makes the save action put the required-field error on nameLayout.
        name.text = ""
        profile.findViewById<View>(R.id.toolbarAction).performClick()
        assertEquals(app.getString(R.string.form_error_required), profile.findViewById<TextInputLayout>(R.id.nameLayout).error)
        name.text = "Miren"
        profile.findViewById<TextView>(R.id.townNameInput).text = "Durango"
        profile.findViewById<View>(R.id.toolbarAction).performClick()
        // Saving is asynchronous, so the test polls the backend record. The town is stored as
        // localidad, and the birth date comes back in its stored form, 1990-05-17, not in the
        // displayed form.
        awaitUntil { rule.backend.users[uid]!!["nombre"] == "Miren" }
        assertEquals("Durango", rule.backend.users[uid]!!["localidad"])
        assertEquals("1990-05-17", rule.backend.users[uid]!!["fecha_nacimiento"])

        profile.findViewById<View>(R.id.deleteAccountButton).performClick()
        val confirm = shadowOf(profile).nextStartedActivity
        assertEquals(GeneralPopUpActivity::class.java.name, confirm.component!!.className)
        // A RESULT_OK result from the GeneralPopUpActivity confirmation stands for the user
        // accepting the deletion.
        shadowOf(profile).receiveResult(confirm, Activity.RESULT_OK, null)
        // The map becomes empty because the only user was removed. After that, the user must be
        // signed out and LoginActivity must be started.
        awaitUntil { rule.backend.users.isEmpty() && profile.isFinishing }
        assertNull(GlobalContext.get().get<FirebaseAuth>().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun aProfileWithoutPhoneShowsItEmptyAndAFailedDeleteKeepsTheAccount() {
        // The stored record loses telefono_movil before the profile loads, and the phone field
        // must then show an empty string.
        rule.backend.users[signedInUser()]!!.remove("telefono_movil")
        val (main, tab) = openSettingsTab()
        tab.requireView().findViewById<View>(R.id.settingsProfile).performClick()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        awaitUntil { profile.findViewById<TextView>(R.id.nameInput).text.toString() == "Ane" }
        assertEquals("", profile.findViewById<TextView>(R.id.phoneInput).text.toString())

        // Only the delete route fails, answering 503. Loading the profile still works.
        rule.backend.failingRoute = "DELETE r=usuarioFirebase/delete"
        profile.findViewById<View>(R.id.deleteAccountButton).performClick()
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivity, Activity.RESULT_OK, null)
        // The wait ends either when le_container becomes visible or when the activity finishes, so
        // a failing test does not hang. The assertions below then require that the activity keeps
        // running and the user stays signed in.
        awaitUntil { profile.findViewById<View>(R.id.le_container).visibility == View.VISIBLE || profile.isFinishing }
        assertFalse(profile.isFinishing)
        assertNotNull(GlobalContext.get().get<FirebaseAuth>().currentUser)
    }
}
