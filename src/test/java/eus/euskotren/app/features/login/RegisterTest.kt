/*
 * Walks a new user through sign-up: the register form, completing the account, the success popup
 * and finally Main. Each screen is built from the intent the one before it started, and each
 * result is passed back with receiveResult. The fake backend's users map shows what the completed
 * account posted, keyed by the Firebase uid that registration creates.
 */
package eus.euskotren.app.features.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.login.completeAccount.CompleteAccountActivity
import eus.euskotren.app.features.login.register.RegisterActivity
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.popup.GeneralPopUpActivity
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
class RegisterTest {

    @get:Rule val rule = BackendRule()

    private val app get() = RuntimeEnvironment.getApplication()


    /**
     * Sets text on any view found by id as a TextView; it serves both the register and the
     * complete-account screens.
     */
    private fun Activity.type(id: Int, text: String) { findViewById<TextView>(id).text = text }

    @Test
    fun registerThenCompleteAccountThenSuccessPopupThenMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        login.findViewById<View>(R.id.login_create_account_tv).performClick()
        val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()

        register.type(R.id.emailInput, "ane@example.com")
        register.type(R.id.passwordInput, "secret1")
        register.type(R.id.repeatPasswordInput, "secret2")
        register.findViewById<View>(R.id.registerButton).performClick()
        // A repeat that differs puts its error on the first password field's layout.
        assertEquals(app.getString(R.string.repeat_password_error), register.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)

        register.type(R.id.repeatPasswordInput, "secret1")
        register.findViewById<View>(R.id.registerButton).performClick()
        var completeIntent: Intent? = null
        awaitUntil { completeIntent = shadowOf(register).nextStartedActivity; completeIntent != null }
        assertEquals(CompleteAccountActivity::class.java.name, completeIntent!!.component!!.className)
        // The uid is read here, after registration has signed the user in, because the posted user
        // is keyed by it.
        val uid = GlobalContext.get().get<FirebaseAuth>().currentUser!!.uid

        val complete = Robolectric.buildActivity(CompleteAccountActivity::class.java, completeIntent).setup().get()
        assertEquals("ane@example.com", complete.findViewById<TextView>(R.id.email_input).text.toString())
        val save = complete.findViewById<View>(R.id.save_button)
        // Save starts disabled, and only checking the terms box enables it.
        assertFalse(save.isEnabled)
        complete.findViewById<CheckBox>(R.id.terms_check_box).performClick()
        assertTrue(save.isEnabled)
        save.performClick()
        assertEquals(app.getString(R.string.form_error_required), complete.findViewById<TextInputLayout>(R.id.name_layout).error)
        // A missing name blocks the post entirely, so the backend has no user yet.
        assertTrue(rule.backend.users.isEmpty())

        complete.type(R.id.name_input, "Ane")
        complete.type(R.id.surname_input, "Etxeberria")
        complete.type(R.id.phone_input, "600 111 222")
        save.performClick()
        awaitUntil { complete.isFinishing }
        val posted = rule.backend.users[uid]!!
        assertEquals("ane@example.com", posted["email"])
        assertEquals("Ane", posted["nombre"])
        // The phone typed as "600 111 222" must be posted without its spaces as the Long
        // 600111222.
        assertEquals(600111222L, posted["telefono_movil"])
        assertEquals(Activity.RESULT_OK, shadowOf(complete).resultCode)

        shadowOf(register).receiveResult(completeIntent, shadowOf(complete).resultCode, shadowOf(complete).resultIntent)
        val popupIntent = shadowOf(register).nextStartedActivity
        assertEquals(GeneralPopUpActivity::class.java.name, popupIntent.component!!.className)
        val popup = Robolectric.buildActivity(GeneralPopUpActivity::class.java, popupIntent).setup().get()
        assertEquals(app.getString(R.string.success_singup_title), popup.findViewById<TextView>(R.id.popUpTitle).text.toString())
        popup.findViewById<View>(R.id.popUpButtonOk).performClick()

        // The popup's result code alone, with no data, leads register to open Main.
        shadowOf(register).receiveResult(popupIntent, shadowOf(popup).resultCode, null)
        assertEquals(MainActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
    }

    /**
     * An address already in Firebase Auth must not lead on to completing an account. The looper is
     * idled so that any start the failure could post has already run before the check.
     */
    @Test
    fun anEmailAlreadyRegisteredIsRefused() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ane@example.com", "secret1")
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.emailInput, "ane@example.com")
        register.type(R.id.passwordInput, "secret1")
        register.type(R.id.repeatPasswordInput, "secret1")
        register.findViewById<View>(R.id.registerButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(register).nextStartedActivity)
    }
}
