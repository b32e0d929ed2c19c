/*
 * Signs a user in to Firebase with an email and password, a Google ID token or a Facebook token,
 * then loads that user's profile and stores it before opening the main screen. Each sign-in method
 * builds a provider credential and passes it, with the view's host activity, to the auth
 * repository. On success the profile is fetched through the user data use case, serialized to JSON
 * with Gson and written to preferences, and only then does navigation to home happen. Errors are
 * sent back to the view. The remaining public methods forward screen changes to the navigator.
 */
package eus.euskotren.app.features.login

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.facebook.AccessToken
import com.facebook.Profile
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.GoogleAuthProvider
import userdata.UserDataUseCase
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import app.helpers.createCallback
import com.google.gson.Gson
import auth.AuthRepository
import auth.LoginRequest

class LoginPresenter(
    contract: LoginRequest,
    private val authRepository: AuthRepository,
    private val userDataUseCase: UserDataUseCase,
    private val prefs: PreferencesHelper,
    private val navigator: ActivityNavigator
) : EuskoTrenBasePresenter<LoginRequest>(contract) {

    override fun onViewReady() {}

    // ─────────────────────────────────────────────
    // Authentication
    // ─────────────────────────────────────────────

    fun signInWithEmail(email: String, password: String) {
        // Returns without signing in when no view is attached or it has no host activity, so a
        // late call does nothing and no callback ever fires.
        val activity = view?.getHostActivity() ?: return
        val credential = EmailAuthProvider.getCredential(email, password)
        authRepository.signInWithCredential(
            activity = activity,
            credential = credential,
            callback = createCallback(
                onSuccess = { loadUserProfile() },
                onError = { _, _, throwable -> showError(throwable) }
            )
        )
    }

    fun signInWithGoogle(idToken: String) {
        val activity = view?.getHostActivity() ?: return
        // The Google credential is built from the ID token alone, with a null access token.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        authRepository.signInWithCredential(
            activity = activity,
            credential = credential,
            callback = createCallback(
                onSuccess = { loadUserProfile() },
                onError = { _, _, throwable -> showError(throwable) }
            )
        )
    }

    fun signOutFirebase() {
        // The elvis return sits inside the argument list, so signOut is not called at all when
        // there is no host activity.
        authRepository.signOut(view?.getHostActivity() ?: return)
    }

    fun showError(throwable: Throwable?) {
        // A null throwable is dropped, so an error callback that supplies no throwable shows the
        // user nothing.
        throwable?.let { view?.onLoginError(it) }
    }

    // ─────────────────────────────────────────────
    // User Profile
    // ─────────────────────────────────────────────

    private fun loadUserProfile() {
        // Both callbacks hide the loading indicator first, so it is cleared on success, on an
        // empty result and on error.
        view?.setLoadingVisible(true)
        userDataUseCase.fetchUser(
            createCallback(
                onSuccess = { user ->
                    view?.setLoadingVisible(false)
                    if (user != null) {
                        saveProfile(user)
                    } else {
                        // A successful fetch that yields no user counts as a failure: nothing is
                        // stored and no navigation happens.
                        view?.onLoadFailed()
                    }
                },
                onError = { _, msg, throwable ->
                    view?.setLoadingVisible(false)
                    view?.showError(msg, ViewDelegateV4.TypeError.ERROR_OK, throwable)
                }
            )
        )
    }

    fun saveProfileIfPresent(dto: UserRequestDTO?) {
        // A null DTO does nothing, leaving the user on the login screen.
        dto?.let { saveProfile(it) }
    }

    private fun saveProfile(user: UserRequestDTO) {
        // The whole DTO is stored as one JSON string under a fixed key, so any reader of that key
        // has to parse it back into UserRequestDTO.
        val json = Gson().toJson(user)
        prefs.writeString("KEY_PROFILE_PREF", json)
        // Home opens only after the profile write, so a sign-in that reaches the main screen from
        // here has written a profile first.
        navigateToHome()
    }

    // ─────────────────────────────────────────────
    // Navigation
    // ─────────────────────────────────────────────

    fun navigateToHome() {
        navigator.openMain()
    }

    fun navigateToCompleteAccount(launcher: ActivityResultLauncher<Intent>) {
        // The caller's launcher receives the completion screen's result, not this presenter.
        navigator.openCompleteAccount(launcher)
    }

    fun navigateToRegister() {
        navigator.openRegister()
    }

    fun navigateToRememberPassword(launcher: ActivityResultLauncher<Intent>) {
        // As with account completion, the result goes to the caller's launcher.
        navigator.openRememberPassword(launcher)
    }

    // ─────────────────────────────────────────────
    // Facebook sign-in
    // ─────────────────────────────────────────────

    fun signInWithFacebookToken(token: String) {
        // Same early return as the other sign-in paths: with no view or host activity, the
        // Facebook session is not cleared either.
        val activity = view?.getHostActivity() ?: return
        val credential = FacebookAuthProvider.getCredential(token)
        authRepository.signInWithCredential(
            activity = activity,
            credential = credential,
            callback = createCallback(
                onSuccess = {
                    // The Facebook session is no longer needed once Firebase accepted the credential
                    AccessToken.setCurrentAccessToken(null)
                    Profile.setCurrentProfile(null)
                    loadUserProfile()
                },
                onError = { _, _, throwable -> showError(throwable) }
            )
        )
    }
}
