/*
 * Shows the login screen and sends each sign-in route to the presenter. Email and password go
 * through local form checks first. Google uses the Play Services sign-in intent with request code
 * 150. Facebook uses a LoginButton built in code, whose result returns through a CallbackManager.
 * Other screens report back through Activity Result launchers, while Google and Facebook results
 * come through onActivityResult. The presenter answers through LoginRequest: onLoginError shows a
 * toast, and onLoadFailed opens account completion. loginButton is lateinit, so setupFacebookLogin
 * must run before the Facebook button is clicked.
 */
package eus.euskotren.app.features.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.di.BaseLocationActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import eus.euskotren.app.R
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import app.helpers.isValidEmail
import auth.LoginRequest
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.view.View
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import com.facebook.login.LoginResult

class LoginActivity :
    BaseLocationActivity<LoginPresenter>(),
    LoginRequest {

    /**
     * Koin injects the presenter with this activity as its parameter, creating it on first access.
     */
    override val presenter: LoginPresenter by inject { parametersOf(this) }

    lateinit var loginButton: LoginButton
    /**
     * Each of these getters calls findViewById on every access, so they only resolve after
     * setContentView in onCreate.
     */
    private val login_email_et get() = findViewById<TextInputEditText>(R.id.login_email_et)
    private val login_email_til get() = findViewById<TextInputLayout>(R.id.login_email_til)
    private val login_password_et get() = findViewById<TextInputEditText>(R.id.login_password_et)
    private val login_password_til get() = findViewById<TextInputLayout>(R.id.login_password_til)
    private val login_back_iv get() = findViewById<View>(R.id.login_back_iv)
    private val login_google_btn get() = findViewById<View>(R.id.login_google_btn)
    private val login_facebook_btn get() = findViewById<View>(R.id.login_facebook_btn)
    private val login_btn get() = findViewById<View>(R.id.login_btn)
    private val login_forgot_password_tv get() = findViewById<View>(R.id.login_forgot_password_tv)
    private val login_create_account_tv get() = findViewById<View>(R.id.login_create_account_tv)
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * Both launchers are registered as properties, which means during construction. The Activity
     * Result API requires registration before the activity starts.
     */
    private val messageLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // A missing message extra still shows a toast, with empty text.
            val message = result.data?.getStringExtra("message") ?: ""
            showMessage(message)
        }
    }

    private val registerLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // An absent extra casts to null, and that null is passed to the presenter as is.
            presenter.saveProfileIfPresent(
                result.data?.getSerializableExtra("USER_REQUEST_DTO") as UserRequestDTO?
            )
        } else {
            // Handle cancel
            presenter.navigateToHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    /**
     * Both setup calls wait until the base class reports the views ready, because the getters
     * above need the inflated layout.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        setupFacebookLogin()
        setupListeners()
    }

    /**
     * Checks each field and sets or clears the error on its TextInputLayout. Both fields are
     * checked even when the first fails, so all errors show at once. A null text skips that field
     * and leaves it valid. For example, a well-formed email with a three-character password fails
     * only on length, since 3 < 6, and the method returns false.
     */
    private fun validateForm(): Boolean {
        var valid = true
        val email = login_email_et.text

        if (email != null) {
            if (email.isBlank()) {
                login_email_til.error = getString(R.string.form_error_required)
                valid = false
            } else if (!email.isValidEmail()) {
                login_email_til.error = getString(R.string.error_field_email)
                valid = false
            } else {
                login_email_til.error = null
            }
        }

        val password = login_password_et?.text
        if (password != null) {
            if (password.isBlank()) {
                login_password_til.error = getString(R.string.form_error_required)
                valid = false
            } else if (password.length < 6) {
                login_password_til.error = getString(R.string.form_error_password_length)
                valid = false
            } else {
                login_password_til.error = null
            }
        }

        return valid
    }

    private fun setupListeners() {
        login_back_iv.setOnClickListener {
            onBackPressed()
        }

        login_google_btn.setOnClickListener {
            // Any existing Firebase session is signed out before each Google attempt, and the new
            // sign-in happens in onActivityResult.
            presenter.signOutFirebase()
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
            // The request code 150 must match the check in onActivityResult, or the Google result
            // is ignored.
            startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, 150)
        }

        login_facebook_btn.setOnClickListener {
            // The visible button hands the click to the LoginButton, asking only for the email
            // permission.
            loginButton.setPermissions("email")
            loginButton.callOnClick()
        }

        login_btn.setOnClickListener {
            if (validateForm()) {
                presenter.signInWithEmail(
                    login_email_et.text.toString(),
                    login_password_et.text.toString()
                )
            }
        }

        login_forgot_password_tv.setOnClickListener {
            presenter.navigateToRememberPassword(messageLauncher)
        }

        login_create_account_tv.setOnClickListener {
            presenter.navigateToRegister()
        }
    }

    private fun setupFacebookLogin() {
        // This LoginButton is created in code and is not added to any layout. It runs the Facebook
        // login flow and delivers the outcome to the callback registered below.
        loginButton = LoginButton(this)
        loginButton.apply {
            registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        Log.d("AUTH_REPOSITORY", "Facebook login ok")
                        // Only the access token string is passed to the presenter.
                        presenter.signInWithFacebookToken(loginResult.accessToken.token)
                    }

                    override fun onCancel() {
                        Log.d("AUTH_REPOSITORY", "Facebook login cancel")
                    }

                    // A cancel is only logged, while an error is also shown through the presenter.
                    override fun onError(exception: FacebookException) {
                        Log.d("AUTH_REPOSITORY", "Facebook login error: ${exception.localizedMessage}")
                        presenter.showError(exception)
                    }
                }
            )
        }
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onLoginError(exception: Throwable) {
        // Every login error shows the same wrong-password message, and the exception itself is not
        // displayed.
        Toast.makeText(this, getString(R.string.error_auth_wrong_password_desc), Toast.LENGTH_LONG).show()
    }

    override fun onLoadFailed() {
        // The account-completion screen's result comes back through registerLauncher above.
        presenter.navigateToCompleteAccount(registerLauncher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook CallbackManager, which is how the callback from
        // setupFacebookLogin gets called.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // Google sign-in result
        if (requestCode == 150) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // An unsuccessful Google task, or an account without an ID token, does nothing here.
            if (task.isSuccessful) {
                task.result.idToken?.let { presenter.signInWithGoogle(it) }
            }
        }
    }
}
