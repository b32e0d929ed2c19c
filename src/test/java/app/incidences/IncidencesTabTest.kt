/*
 * Helpers drive the incidences tab of the main screen under Robolectric, and three tests use them.
 * openIncidencesTab selects the tab's bottom item and waits for the fragment's view; the View
 * extensions then read or click rows by the text of their optionTitle. signIn creates a Firebase
 * Auth account, which becomes the current user, and can also give it a user record in the backend
 * held by BackendRule, so each step of the login gate can be reached. failWith503 turns the
 * backend's failure on around one action and off again before tapping the error's button, so
 * anything that tap starts meets a working backend.
 */
package app.incidences

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitStarted
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.login.LoginActivity
import eus.euskotren.app.features.login.completeAccount.CompleteAccountActivity
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.various.view.InfoPopUpActivity
import eus.euskotren.app.startMain
import org.junit.Assert.assertEquals
import eus.euskotren.app.features.commons.internalWebView.InternalWebViewActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens the incidences tab of [main] and waits for its options. */
fun openIncidencesTab(main: MainActivity): View {
    // Setting selectedItemId runs the navigation listener as a user tap would, but the fragment is
    // added asynchronously, hence the wait that follows.
    main.findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId = R.id.mmabnv_issues
    // A fragment can be attached before its view exists, and requireView on the next line would
    // throw, so the wait also requires a view.
    awaitUntil { main.supportFragmentManager.fragments.any { it is IncidencesFragment && it.view != null } }
    return main.supportFragmentManager.fragments.first { it is IncidencesFragment }.requireView()
}

/** The titles of the rows in [containerId]. */
fun View.rowTitles(containerId: Int): List<String> = findViewById<LinearLayout>(containerId).let { rows ->
    (0 until rows.childCount).filter { rows.getChildAt(it).visibility == View.VISIBLE }
        .map { rows.getChildAt(it).findViewById<TextView>(R.id.optionTitle).text.toString() }
}

/** Clicks the option row titled [title]. */
fun View.clickOption(title: String) {
    // Unlike rowTitles, this does not skip hidden rows; first throws when no row carries the
    // title, which fails the test.
    val rows = findViewById<LinearLayout>(R.id.optionsContainer)
    (0 until rows.childCount).map { rows.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.optionTitle).text == title }.performClick()
}

/** Signs [email] in through Firebase Auth and, if [validated] is not null, gives it a backend user. */
fun signIn(rule: BackendRule, email: String, validated: Int? = 1): String {
    // The returned task is not awaited: the next line reads currentUser right away, and !! fails
    // the test if no user is signed in by then.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
    val uid = FirebaseAuth.getInstance().currentUser!!.uid
    // With validated null the backend has no record for this uid, which is how the gate test
    // reaches the complete-account step; the default 1 marks both the account and the email as
    // validated.
    if (validated != null) rule.backend.users[uid] = mutableMapOf("id" to uid, "email" to email, "validado" to validated, "email_validado" to validated)
    return uid
}

/** The text of the "sent" snackbar on [main], once shown. */
fun awaitSnackbar(main: MainActivity): String {
    // Looks the view up by id across the whole decor view, so the first snackbarText found counts,
    // whatever message it shows.
    awaitUntil { main.window.decorView.findViewById<TextView>(R.id.snackbarText) != null }
    return main.window.decorView.findViewById<TextView>(R.id.snackbarText).text.toString()
}

/** Runs [action] on [screen] while the backend answers 503 (down for maintenance), waits for the error [text] and taps OK. */
fun failWith503(rule: BackendRule, screen: Activity, text: String, action: () -> Unit) {
    // The status is set before failing is switched on, so the very first failed answer already
    // carries 503.
    rule.backend.failingStatus = 503
    rule.backend.failing = true
    action()
    // awaitUntil gives up after its default 30 seconds if the error text never matches, failing
    // the test.
    awaitUntil { screen.findViewById<TextView>(R.id.errorMessageText).text.toString() == text }
    // Failure is switched off before OK is tapped, so a retry started by the button reaches a
    // working backend.
    rule.backend.failing = false
    screen.findViewById<TextView>(R.id.errorActionButton).performClick()
}

@RunWith(RobolectricTestRunner::class)
class IncidencesTabTest {

    /**
     * Before each test the rule resets the Firebase accounts and Realm and starts the backend;
     * after it, it stops Koin and the backend.
     */
    @get:Rule val rule = BackendRule()

    @Test
    fun theTabShowsItsOptionsAndTheDynamicSections() {
        val main = startMain(TransportMode.BILBAO_TRAM)
        val tab = openIncidencesTab(main)
        // In BILBAO_TRAM mode there are five options in this order, including "Take care of your
        // transport", which bus mode leaves out.
        assertEquals(listOf("Help us improve", "Take care of your transport", "Twitter", "Transport map", "Green routes"), tab.rowTitles(R.id.optionsContainer))
        // The dynamic sections come from the backend after the tab opens, so their rows are
        // counted before their titles are read.
        awaitUntil { tab.findViewById<ViewGroup>(R.id.dynamicSectionsContainer).childCount == 3 }
        assertEquals(listOf("Bidaiarien eskubideak", "Barik txartela", "Galerak"), tab.rowTitles(R.id.dynamicSectionsContainer))

        tab.clickOption("Transport map")
        // The map option leaves the app with an ACTION_VIEW intent instead of opening one of the
        // app's screens.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.euskotren.eus/en/maps/bilbao-tram", intent.dataString)

        // a section with a link opens its page in the web view, one without shows its HTML there
        val sections = tab.findViewById<ViewGroup>(R.id.dynamicSectionsContainer)
        // Section 1 has a link and is opened by URL under URL_KEY; section 0 has only HTML, which
        // is passed as page data under DATA_KEY.
        sections.getChildAt(1).performClick()
        // awaitStarted skips started intents of other classes until one for the web view screen
        // arrives.
        val page = awaitStarted(main, InternalWebViewActivity::class.java)
        assertEquals("https://example.invalid/barik", page.getStringExtra("eus.euskotren.app.features.incidences.URL_KEY"))
        sections.getChildAt(0).performClick()
        val html = awaitStarted(main, InternalWebViewActivity::class.java)
        assertTrue(html.getStringExtra("eus.euskotren.app.features.incidences.DATA_KEY")!!.contains("<p>Testu laburra.</p>"))
    }

    @Test
    fun busHasNoTakeCareOption() {
        // Bus mode has the same options minus the "take care" row.
        val tab = openIncidencesTab(startMain(TransportMode.BUS))
        assertEquals(listOf("Help us improve", "Twitter", "Transport map", "Green routes"), tab.rowTitles(R.id.optionsContainer))
    }

    @Test
    fun theLoginGateAsksForLoginThenTheAccountThenTheValidatedEmail() {
        val main = startMain(TransportMode.BILBAO_TRAM)
        val tab = openIncidencesTab(main)

        // With no one signed in, the gate first sends the user to LoginActivity.
        tab.clickOption("Help us improve")
        awaitStarted(main, LoginActivity::class.java)

        // The Firebase account now exists but the backend has no user for it, so the next tap
        // opens CompleteAccountActivity instead.
        val uid = signIn(rule, "ane@example.com", validated = null)
        tab.clickOption("Help us improve")
        awaitStarted(main, CompleteAccountActivity::class.java)

        // A backend user with validado and email_validado at 0 passes the account check but not
        // the email check.
        rule.backend.users[uid] = mutableMapOf("id" to uid, "email" to "ane@example.com", "validado" to 0, "email_validado" to 0)
        tab.clickOption("Take care of your transport")
        val popup = awaitStarted(main, InfoPopUpActivity::class.java)
        assertEquals(main.getString(R.string.message_user_email_no_validate), popup.getStringExtra(ActivityNavigator.KEY_INFO_POPUP))

        // a failed validation answer is shown as an error
        rule.backend.failingRoute = "GET r=usuarioFirebase/appGetUsuarioValidado"
        // The validation request to the backend is made to fail, so the gate cannot learn whether
        // the email is validated.
        tab.clickOption("Take care of your transport")
        // The safe call allows for le_container not being found before the error view is shown.
        awaitUntil { tab.findViewById<View>(R.id.le_container)?.visibility == View.VISIBLE }
    }
}
