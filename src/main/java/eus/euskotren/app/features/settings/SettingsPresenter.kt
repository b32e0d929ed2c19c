package eus.euskotren.app.features.settings

import androidx.fragment.app.Fragment
import app.helpers.ActivityNavigator
import auth.AuthRepository
import eus.euskotren.app.EuskoTrenBasePresenter
import settingsview.SettingsSession

/** The settings tab: the profile (for a signed-in user, else login), push settings, policy and the app's system settings. */
class SettingsPresenter(
    session: SettingsSession,
    private val authRepository: AuthRepository,
    private val navigator: ActivityNavigator
) : EuskoTrenBasePresenter<SettingsSession>(session) {

    override fun onViewReady() = reload()

    fun reload() {
        view?.showSession(authRepository.fetchUser()?.email)
    }

    fun onProfileClicked(fragment: Fragment) {
        if (authRepository.fetchUser() != null) navigator.openProfile(fragment) else navigator.openLogin()
    }

    fun onPushClicked() = navigator.openPushConfig()

    fun onPolicyClicked() = navigator.openPolicy()

    fun onAppSettingsClicked() = navigator.openAppSettings()
}
