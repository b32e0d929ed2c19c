/*
 * Runs the registration screen: it inflates the form, wires the register and back buttons once the
 * view exists, checks the email, password and repeated password fields, and hands a
 * RegisterUserModel to the injected RegisterPresenter. Validation must pass before the presenter
 * is asked whether the two passwords match, and only a match leads to presenter.register; each
 * failing check leaves a message on its own field's layout.
 */
package app.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.di.BaseLocationFragment
import app.helpers.isValidEmail
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import eus.euskotren.app.R
import eus.euskotren.app.features.login.register.RegisterPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class RegisterFragment : BaseLocationFragment<RegisterPresenter>(),
    RegisterView {

    /**
     * Koin builds the presenter lazily on first access and passes this fragment in as its
     * definition parameter.
     */
    override val presenter: RegisterPresenter by inject { parametersOf(this) }

    /**
     * Checks every field without stopping at the first failure, so all errors show at once; each
     * branch sets or clears its layout's error, so an error from an earlier tap disappears once
     * that field is fixed.
     */
    private fun validateInputs(): Boolean {
        var isValid = true

        val email = requireView().findViewById<TextInputEditText>(R.id.emailInput).text
        // A null text skips the email check entirely and leaves isValid unchanged.
        if (email != null) {
            if (email.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).error =
                    getString(
                        R.string.form_error_required,
                    )
                isValid = false
            } else {
                // Whitespace-only input was already caught as blank above, so this check only sees
                // non-blank text.
                if (email.isValidEmail()) {
                    requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).error = null
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).error =
                        getString(
                            R.string.error_field_email,
                        )
                    isValid = false
                }
            }
        }

        val password = requireView().findViewById<TextInputEditText>(R.id.passwordInput)?.text
        if (password != null) {
            when {
                password.isBlank() -> {
                    requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).error =
                        getString(
                            R.string.form_error_required,
                        )
                    isValid = false
                }

                // The minimum is six characters as typed, spaces included: "abc123" passes, while
                // "abc12" gets the length error.
                password.length >= 6 -> {
                    requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).error = null
                }

                else -> {
                    requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).error = getString(
                        R.string.form_error_password_length,
                    )
                    isValid = false
                }
            }
        }

        // A valid repeated password keeps the earlier result; an invalid one fails the form
        requireView().findViewById<TextInputEditText>(R.id.repeatPasswordInput)?.text?.let { repeatedPassword ->
            if (repeatedPassword.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.repeatPasswordInputLayout).error = getString(
                    R.string.form_error_required,
                )
                isValid = false
            } else if (repeatedPassword.length < 6) {
                requireView().findViewById<TextInputLayout>(R.id.repeatPasswordInputLayout).error = getString(
                    R.string.form_error_password_length,
                )
                isValid = false
            } else {
                requireView().findViewById<TextInputLayout>(R.id.repeatPasswordInputLayout).error = null
            }
        }
        return isValid
    }

    /**
     * Called only after validateInputs returned true. On a mismatch the error goes on the first
     * password field, not the repeat field, and nothing is sent.
     */
    private fun submitRegistration() {
        if (presenter.passwordsMatch(
                requireView().findViewById<TextInputEditText>(
                    R.id.passwordInput,
                ).text.toString(),
                requireView().findViewById<TextInputEditText>(
                    R.id.repeatPasswordInput,
                ).text.toString(),
            )
        ) {
            // The email is sent exactly as typed, without trimming.
            presenter.register(
                RegisterUserModel(
                    email = requireView().findViewById<TextInputEditText>(
                        R.id.emailInput,
                    ).text.toString(),
                    password = requireView().findViewById<TextInputEditText>(
                        R.id.passwordInput,
                    ).text.toString(),
                ),
            )
        } else {
            requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).error =
                getString(R.string.repeat_password_error)
        }
    }

    private fun bindListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.registerButton).setOnClickListener {
            if (validateInputs()) {
                submitRegistration()
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound here rather than in onCreate because every lookup goes through
        // requireView, which throws before the view exists.
        bindListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
