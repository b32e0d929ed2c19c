/*
 * Finishes a signed-in user's account by collecting a name, surname and phone, with a terms
 * checkbox that enables or disables the save button. The presenter first hands over a
 * UserRequestDTO through setUserRequest, which also fills in the email field. validateForm writes
 * the form's values into that same object, and onSaveClicked passes it on for saving. When saving
 * succeeds, the presenter calls onRegistrationComplete, which logs the sign-up and returns the
 * saved DTO as a result extra before closing. The close button returns a cancelled result, while
 * skip hands control to the presenter.
 */
package eus.euskotren.app.features.login.completeAccount

import contract.CompleteAccountModel
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import eus.euskotren.app.R
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import app.helpers.AnalyticsTracker
import app.helpers.LanguageManager
import app.helpers.createCallback
import app.di.BaseLocationActivity
import app.helpers.sanitize
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class CompleteAccountActivity :
    BaseLocationActivity<CompleteAccountPresenter>(),
    CompleteAccountModel {

    /**
     * Null until the presenter delivers it. While it is null, validation still flags empty fields,
     * but nothing is saved and none of the values are kept.
     */
    private var userRequest: UserRequestDTO? = null

    override val presenter: CompleteAccountPresenter by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_account)
    }

    override fun onViewsReady() {
        super.onViewsReady()
        bindClickListeners()
    }

    // ─────────────────────────────────────────────
    // Validation
    // ─────────────────────────────────────────────
    private fun validateForm(): Boolean {
        // All three fields are checked even after one fails, so every empty field shows its error
        // at once.
        var isValid = true

        // Validation for name
        val nameField = findViewById<TextInputEditText>(R.id.name_input)
        // Only emptiness is tested. For example, a name of two spaces is not empty and is accepted
        // as typed.
        if (nameField.text.toString().isEmpty()) {
            findViewById<TextInputLayout>(R.id.name_layout).error =
                getString(R.string.form_error_required)
            isValid = false
        } else {
            findViewById<TextInputLayout>(R.id.name_layout).error = null
            // Valid values go straight into the shared DTO during validation. A failed validation
            // can therefore still leave earlier fields updated on it.
            userRequest?.name = nameField.text.toString()
        }

        // Validation for surname
        val surnameField = findViewById<TextInputEditText>(R.id.surname_input)
        if (surnameField.text.toString().isEmpty()) {
            findViewById<TextInputLayout>(R.id.surname_layout).error =
                getString(R.string.form_error_required)
            isValid = false
        } else {
            findViewById<TextInputLayout>(R.id.surname_layout).error = null
            userRequest?.surname = surnameField.text.toString()
        }

        // Validation for phone
        val phoneField = findViewById<TextInputEditText>(R.id.phone_input)
        if (phoneField.text.toString().isEmpty()) {
            findViewById<TextInputLayout>(R.id.phone_layout).error =
                getString(R.string.form_error_required)
            isValid = false
        } else {
            findViewById<TextInputLayout>(R.id.phone_layout).error = null
            // Only the phone passes through sanitize() before storing; the name and surname are
            // stored exactly as entered.
            userRequest?.phone = phoneField.text.toString().sanitize()
        }

        // The current language code is set on every validation, whether or not it passes.
        userRequest?.language = LanguageManager.getLanguageCode()

        return isValid
    }

    // Logs the sign-up with the provider of the current Firebase user
    private fun logSignUp() {
        // The analytics event fires only if the presenter finds a non-null current Firebase user;
        // otherwise nothing is logged.
        presenter.fetchFirebaseUser(
            createCallback(onSuccess = { firebaseUser ->
                AnalyticsTracker.logSignUp(this, firebaseUser.providerId)
            })
        )
    }

    // ─────────────────────────────────────────────
    // Listeners
    // ─────────────────────────────────────────────
    private fun bindClickListeners() {
        findViewById<AppCompatImageView>(R.id.close_button).setOnClickListener(::onCancelClicked)
        findViewById<MaterialButton>(R.id.save_button).setOnClickListener(::onSaveClicked)
        // Save is enabled exactly while the checkbox is ticked after the first change. Its state
        // before any change comes from the layout, not from here.
        findViewById<AppCompatCheckBox>(R.id.terms_check_box)
            .setOnCheckedChangeListener(::onTermsChecked)
        findViewById<AppCompatTextView>(R.id.skip_button).setOnClickListener(::onSkipClicked)
    }

    private fun onCancelClicked(view: View) {
        // The caller receives a cancelled result with no data.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    private fun onSaveClicked(view: View) {
        if (validateForm()) {
            // Saving is skipped if the DTO never arrived, even when every field is valid.
            userRequest?.let { presenter.saveUserData(it) }
        }
    }

    private fun onTermsChecked(button: CompoundButton, isChecked: Boolean) {
        findViewById<MaterialButton>(R.id.save_button).isEnabled = isChecked
    }

    private fun onSkipClicked(view: View) {
        // Skipping sets no result and does not finish this activity; the presenter only opens
        // another screen.
        presenter.skipCompletion()
    }

    // ─────────────────────────────────────────────
    // CompleteAccountModel Implementation
    // ─────────────────────────────────────────────
    override fun setUserRequest(userRequestDTO: UserRequestDTO) {
        this.userRequest = userRequestDTO
        // Only the email is shown from the DTO. The name, surname and phone fields start empty.
        findViewById<TextInputEditText>(R.id.email_input).setText(userRequestDTO.email)
    }

    override fun onRegistrationComplete(dto: UserRequestDTO?) {
        // logSignUp only starts a lookup, and setting the result and finishing below do not wait
        // for it.
        logSignUp()
        val intent = Intent().apply {
            // The extra may be null, and the caller must read it under this same key.
            putExtra("USER_REQUEST_DTO", dto)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
