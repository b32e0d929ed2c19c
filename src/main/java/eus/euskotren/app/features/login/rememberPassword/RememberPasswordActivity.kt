/*
 * Collects an email for a password reset. The send button validates the field, then builds a
 * ResetPasswordDTO from the typed address and the current language code and hands it to the
 * presenter. When the presenter calls onPasswordReset, the activity returns RESULT_OK with the
 * message and finishes; the back button just finishes without a result.
 */
package eus.euskotren.app.features.login.rememberPassword

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.di.BaseLocationActivity
import eus.euskotren.app.R
import eus.euskotren.app.features.user.data.model.ResetPasswordDTO
import app.helpers.LanguageManager
import app.helpers.isValidEmail
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import passwordreset.RememberPasswordModel

class RememberPasswordActivity : BaseLocationActivity<RememberPasswordPresenter>(), RememberPasswordModel {

    /**
     * Koin passes this activity to the presenter as its view, which is how onPasswordReset reaches
     * it.
     */
    override val presenter: RememberPasswordPresenter by inject { parametersOf(this) }

    /**
     * Sets an inline error and returns false for blank text or text that fails isValidEmail;
     * otherwise it clears any earlier error. For example, "   " is blank and gets the
     * required-field message.
     */
    private fun validateEmail(): Boolean {
        val email = findViewById<TextInputEditText>(R.id.emailInput).text
        var isValid = true


        email?.let {
            if (it.isBlank()) {
                findViewById<TextInputLayout>(R.id.emailInputLayout).error = getString(R.string.form_error_required)
                isValid = false
            } else {
                if (!it.isValidEmail()) {
                    findViewById<TextInputLayout>(R.id.emailInputLayout).error = getString(R.string.error_field_email)
                    isValid = false
                } else findViewById<TextInputLayout>(R.id.emailInputLayout).error = null
            }
        }
        return isValid
    }

    private fun setupListeners() {
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackClicked(it)
        }
        findViewById<AppCompatButton>(R.id.sendButton).setOnClickListener {
            onSubmitClicked(it)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSubmitClicked(view: View) {
        if (validateEmail()) {
            // The address is read again from the field and sent as typed, without trimming.
            val resetPasswordDTO = ResetPasswordDTO(findViewById<TextInputEditText>(R.id.emailInput).text.toString(), LanguageManager.getLanguageCode())
            presenter.resetPassword(resetPasswordDTO)
        }
    }

    override fun onPasswordReset(message: String) {
        val returnIntent = Intent()
        // The caller receiving this result reads the text under the "message" key.
        returnIntent.putExtra("message", message)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remember_password)
        // The toolbar must be installed first, because supportActionBar is null until
        // setSupportActionBar runs.
        setSupportActionBar(findViewById(R.id.remember_password_toolbar))

        supportActionBar?.setDisplayShowTitleEnabled(false)
        setupListeners()

    }
}
