/*
 * Drives account creation and what follows it. register shows loading and asks AuthRepository to
 * create the account. On success it signs in with the same email and password, logs an
 * incomplete-signup analytics event and opens the complete-account screen through signUpLauncher.
 * If that screen returns RESULT_OK, a success pop-up opens through confirmLauncher; any other
 * result goes to the main screen, as does confirming the pop-up. Failures in either step go to the
 * view's showError.
 */
package eus.euskotren.app.features.login.register

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import auth.AuthRepository
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.ErrorType
import app.helpers.createCallback
import app.register.RegisterUserModel
import app.register.RegisterView

class RegisterPresenter(contract: RegisterView,
                        private val authRepository: AuthRepository,
                        private val navigatorHelper: ActivityNavigator) : EuskoTrenBasePresenter<RegisterView>(contract) {


    /**
     * The activity-result API needs registration before the host activity reaches STARTED, so it
     * happens in the initializer rather than at launch time; the value is null when there is no
     * view or host activity.
     */
    private val signUpLauncher = view?.getHostActivity()?.registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            showSignUpSuccess()
        } else {
            navigatorHelper.openMain()
        }
    }

    /**
     * Only RESULT_OK navigates; dismissing the pop-up any other way leaves the current screen in
     * place.
     */
    private val confirmLauncher = view?.getHostActivity()?.registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            navigatorHelper.openMain()
        }
    }

    override fun onViewReady() {
    }

    private fun launchSignUpFlow() {
        navigatorHelper.openCompleteAccount(signUpLauncher)
    }

    private fun showSignUpSuccess() {
        val title = view?.getHostActivity()?.getString(R.string.success_singup_title)
        val description = view?.getHostActivity()?.getString(R.string.success_singup_desc)
        val action = view?.getHostActivity()?.getString(R.string.agreed)
        navigatorHelper.openGeneralPopUp(title, description, null, action, confirmLauncher)
    }

    private fun logSignUpIncomplete(message: String) {
        view?.getContext()?.let {
            AnalyticsTracker.logSignUpIncomplete(it, message)
        }
    }

    /**
     * This is String equality, so it is exact and case-sensitive: "Abc" and "abc" do not match.
     */
    fun passwordsMatch(password: String, newPassword: String): Boolean {
        return (password == newPassword)
    }

    fun register(registerModel: RegisterUserModel) {
        view?.setLoadingVisible(true)
        view?.getHostActivity()?.let { activity ->
            authRepository.registerAccount(activity, registerModel,
                    createCallback({
                        view?.setLoadingVisible(false)
                        // Loading is hidden before sign-in starts, and registerUser never shows it
                        // again, so the sign-in call runs without the indicator.
                        registerUser(registerModel)
                    }, { _, message, error ->
                        view?.setLoadingVisible(false)
                        // Every registration failure carries the USER_ALREADY_EXISTS tag string,
                        // whatever the error; sign-in failures in registerUser pass no tag.
                        view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, error, ErrorType.USER_ALREADY_EXISTS.toString())
                    })
            )
        }
    }

    private fun registerUser(registerModel: RegisterUserModel) {
        authRepository.signInWithEmail(view?.getHostActivity()!!, registerModel.email, registerModel.password,
                createCallback({
                    // The event is logged with the label "password" before the complete-account
                    // screen is launched.
                    logSignUpIncomplete("password")
                    launchSignUpFlow()
                }, { _, message, error ->
                    view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, error)
                })
        )
    }
}
