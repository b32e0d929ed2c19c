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
import helpers.isValidEmail
import kotlinx.android.synthetic.main.activity_login.*
import login.LoginRequest
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import x3.e0_2

class LoginActivity :
    BaseLocationActivity<LoginPresenter>(),
    LoginRequest {

    override val presenter: LoginPresenter by inject { parametersOf(this) }

    lateinit var loginButton: LoginButton
    private val callbackManager = CallbackManager.Factory.create()

    private val messageLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val message = result.data?.getStringExtra("message") ?: ""
            showMessage(message)
        }
    }

    private val registerLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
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

    override fun onViewsReady() {
        super.onViewsReady()
        setupFacebookLogin()
        setupListeners()
    }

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
            presenter.signOutFirebase()
        }

        login_facebook_btn.setOnClickListener {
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
            presenter.navigateToMessage(messageLauncher)
        }

        login_create_account_tv.setOnClickListener {
            presenter.navigateToRegister()
        }
    }

    private fun setupFacebookLogin() {
        loginButton = LoginButton(this)
        loginButton.apply {
            registerCallback(
                callbackManager,
                object : FacebookCallback<e0_2> {
                    override fun onSuccess(loginResult: e0_2) {
                        Log.d("AUTH_REPOSITORY", "Facebook login ok")
                        presenter.signInWithFacebookToken(loginResult.a().o())
                    }

                    override fun onCancel() {
                        Log.d("AUTH_REPOSITORY", "Facebook login cancel")
                    }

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
        Toast.makeText(this, getString(R.string.error_auth_wrong_password_desc), Toast.LENGTH_LONG).show()
    }

    override fun onSignInRequested() {
        presenter.startGoogleSignIn(registerLauncher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // Google sign-in result
        if (requestCode == 150) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            val account = task.n()
            account.Y()?.let { presenter.firebaseAuthWithGoogle(it) }
        }
    }

    companion object {
    }
}
