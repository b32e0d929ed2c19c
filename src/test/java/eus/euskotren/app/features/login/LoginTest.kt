/*
 * Tests the login screen against the fake backend and the Firebase Auth instance the app resolves.
 * It covers form validation, email and password sign-in, the Facebook and Google paths that lead
 * to completing a new account, and the password reset round trip. Each screen is built from the
 * intent the previous one started, and results are handed back with receiveResult because the
 * built activities are not linked. A successful login is checked through the profile JSON stored
 * under KEY_PROFILE_PREF. The account helper seeds a signed-out Firebase user together with its
 * matching backend record.
 */
package eus.euskotren.app.features.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.login.completeAccount.CompleteAccountActivity
import eus.euskotren.app.features.login.rememberPassword.RememberPasswordActivity
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import app.helpers.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule val rule = BackendRule()

    /**
     * Read through a getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()


    private fun openLogin(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()

    /**
     * Fills both fields and presses the button in one call, so every call validates both fields
     * again.
     */
    private fun LoginActivity.logIn(email: String, password: String) {
        findViewById<TextView>(R.id.login_email_et).text = email
        findViewById<TextView>(R.id.login_password_et).text = password
        findViewById<View>(R.id.login_btn).performClick()
    }

    /**
     * Returns null when the layout shows no error, which lets tests compare directly with null.
     */
    private fun LoginActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** An account in Firebase Auth (signed out), and its user on the backend. */
    private fun account(email: String, password: String): String {
        val auth = FirebaseAuth.getInstance()
        // currentUser is read right after the create call, so this relies on the creation having
        // signed the user in by then. Signing out afterwards makes the test's own login start with
        // no session.
        auth.createUserWithEmailAndPassword(email, password)
        val uid = auth.currentUser!!.uid
        auth.signOut()
        // The backend record is keyed by the Firebase uid. Its nombre is what the login test later
        // finds as the stored profile's name.
        rule.backend.users[uid] = mutableMapOf("id" to uid, "email" to email, "nombre" to "Ane", "apellido1" to "Etxeberria")
        return uid
    }

    /**
     * Both fields are checked on one press. Empty input gives the required message on each field.
     * Then "ane@example" fails the email check and the five-character "12345" fails the length
     * check.
     */
    @Test
    fun refusesEachWrongFieldWithItsMessage() {
        val login = openLogin()
        login.logIn("", "")
        assertEquals(app.getString(R.string.form_error_required), login.error(R.id.login_email_til))
        assertEquals(app.getString(R.string.form_error_required), login.error(R.id.login_password_til))
        login.logIn("ane@example", "12345")
        assertEquals(app.getString(R.string.error_field_email), login.error(R.id.login_email_til))
        assertEquals(app.getString(R.string.form_error_password_length), login.error(R.id.login_password_til))
        // No activity may start while any field is wrong.
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loginStoresTheBackendUserAndOpensMain() {
        val uid = account("ane@example.com", "secret1")
        val login = openLogin()
        login.logIn("ane@example.com", "secret1")
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so the
        // intent is kept in next for the asserts below rather than read again.
        awaitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // Parsing the stored JSON back shows the Firebase uid as id and the backend's nombre
        // mapped to name.
        val stored = Gson().fromJson(PreferencesHelper(app).readString("KEY_PROFILE_PREF", null), UserRequestDTO::class.java)
        assertEquals(uid, stored.id)
        assertEquals("Ane", stored.name)
    }

    @Test
    fun wrongPasswordIsRefused() {
        account("ane@example.com", "secret1")
        val login = openLogin()
        login.logIn("ane@example.com", "secret2")
        // The refusal arrives asynchronously, so the test waits for any toast before comparing its
        // text.
        awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_auth_wrong_password_desc), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aNewFacebookUserCompletesTheAccountWithTheFacebookEmailThenOpensMain() {
        val login = openLogin()
        // The email inside this token is what the complete-account form must prefill.
        LoginButton.nextAccessToken = AccessToken("fb-token-1", "euskotren", "fb-1", email = "jon@example.com")
        login.findViewById<View>(R.id.login_facebook_btn).performClick()
        // A new Facebook account has no backend user yet: complete account
        var next: Intent? = null
        awaitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(CompleteAccountActivity::class.java.name, next!!.component!!.className)

        val complete = Robolectric.buildActivity(CompleteAccountActivity::class.java, next).setup().get()
        assertEquals("jon@example.com", complete.findViewById<TextView>(R.id.email_input).text.toString())
        complete.findViewById<TextView>(R.id.name_input).text = "Jon"
        complete.findViewById<TextView>(R.id.surname_input).text = "Agirre"
        complete.findViewById<TextView>(R.id.phone_input).text = "600 333 444"
        complete.findViewById<CheckBox>(R.id.terms_check_box).performClick()
        complete.findViewById<View>(R.id.save_button).performClick()
        awaitUntil { complete.isFinishing }
        // The FirebaseAuth from Koin is the instance the app itself uses, so its current user is
        // the one the Facebook sign-in created.
        val uid = GlobalContext.get().get<FirebaseAuth>().currentUser!!.uid
        assertEquals("jon@example.com", rule.backend.users[uid]!!["email"])

        // Handing the complete-account result back to login makes it go on to Main and store a
        // profile that contains the new uid.
        shadowOf(login).receiveResult(next, shadowOf(complete).resultCode, shadowOf(complete).resultIntent)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(PreferencesHelper(app).readString("KEY_PROFILE_PREF", null)!!.contains(uid))
    }

    @Test
    fun googleSignInFetchesTheBackendUser() {
        val login = openLogin()
        login.findViewById<View>(R.id.login_google_btn).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        assertEquals(150, signIn.requestCode)
        // Clears any entry the sign-in start left in the started-activity queue, so the wait below
        // can only pick up a start made after the result.
        shadowOf(login).nextStartedActivity
        // Set before the result is delivered, so handling the result sees this account.
        GoogleSignIn.nextAccount = GoogleSignInAccount("g-1", "mikel@example.com", "Mikel")
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        // A new Google account has no backend user yet: complete account
        var next: Intent? = null
        awaitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(CompleteAccountActivity::class.java.name, next!!.component!!.className)
        assertEquals("mikel@example.com", GlobalContext.get().get<FirebaseAuth>().currentUser!!.email)
    }

    @Test
    fun rememberPasswordPostsTheEmailAndLoginShowsTheAnswer() {
        account("ane@example.com", "secret1")
        val login = openLogin()
        login.findViewById<View>(R.id.login_forgot_password_tv).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(RememberPasswordActivity::class.java.name, intent.component!!.className)

        val remember = Robolectric.buildActivity(RememberPasswordActivity::class.java, intent).setup().get()
        remember.findViewById<TextView>(R.id.emailInput).text = "ane@example"
        remember.findViewById<View>(R.id.sendButton).performClick()
        // A malformed address is refused on the reset screen itself, before anything is posted.
        assertEquals(app.getString(R.string.error_field_email), remember.findViewById<TextInputLayout>(R.id.emailInputLayout).error)
        remember.findViewById<TextView>(R.id.emailInput).text = "ane@example.com"
        remember.findViewById<View>(R.id.sendButton).performClick()
        awaitUntil { remember.isFinishing }
        // The request list proves the reset call reached the backend's
        // usuarioFirebase/resetPassword path.
        assertTrue(rule.backend.requests.any { it.contains("usuarioFirebase/resetPassword") })

        // The answer reaches the login screen only through the reset screen's result, and the
        // toast must name the address.
        shadowOf(login).receiveResult(intent, shadowOf(remember).resultCode, shadowOf(remember).resultIntent)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ane@example.com"))
    }
}
