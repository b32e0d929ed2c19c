/*
 * Presenter for the incidences screen: it passes taps to the navigator and puts two actions,
 * help-improve and take-care-of-transport, behind a two-stage check. checkUserLoggedIn first
 * fetches the signed-in user off the main thread and either runs the action or opens login.
 * validateUser then fetches user data and requests that user's validation status by id, and
 * userValidationCallback navigates only when the status reports a validated user. onViewReady
 * shows the options and streams dynamic sections into the view, and onActivityResult reacts to a
 * successful transport action.
 */
package eus.euskotren.app.features.incidences

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.R
import eus.euskotren.app.features.user.data.model.UserValidationResponseDTO
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.helpers.createCallback
import app.incidences.IncidencesView
import userdata.UserDataUseCase
import app.repository.CommonRepository
import app.sections.DynamicSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import auth.AuthRepository
import unnamed.ReviewManager

class IncidencesFragmentPresenter(
    contract: IncidencesView,
    private val navigator: ActivityNavigator,
    private val userDataUseCase: UserDataUseCase,
    private val commonRepository: CommonRepository,
    private val authRepository: AuthRepository
) : EuskoTrenBasePresenter<IncidencesView>(contract) {

    fun openCompleteAccount(resultLauncher: ActivityResultLauncher<Intent>?) {
        navigator.openCompleteAccount(resultLauncher)
    }

    fun openUrl(url: String) {
        navigator.openWebUrl(url)
    }

    /**
     * The login check runs first, and checkHelpImprove adds the validation step, so help-improve
     * opens only for a signed-in, validated user.
     */
    fun onHelpImproveClicked() {
        checkUserLoggedIn {
            checkHelpImprove()
        }
    }

    fun openTransportInfoUrl() {
        // The when is used as an expression, so it must cover every TransportMode. The result is
        // null whenever the view or its context is gone.
        val url = when (AppSettings.currentMode()) {
            TransportMode.BUS -> view?.getContext()?.resources?.getString(R.string.rail_way_url)
            TransportMode.RAIL_WAY -> view?.getContext()?.resources?.getString(R.string.rail_way_url)
            TransportMode.BILBAO_TRAM -> view?.getContext()?.resources?.getString(R.string.bilbao_tram_url)
            TransportMode.VITO_TRAM -> view?.getContext()?.resources?.getString(R.string.vito_tram_url)
            TransportMode.FUNI_REINETA -> view?.getContext()?.resources?.getString(R.string.funi_reineta_url)
            TransportMode.ALL_MODES_WAY -> view?.getContext()?.resources?.getString(R.string.all_ways_url)
        }
        navigator.openWebUrl(url ?: "")
    }

    fun onTakeCareOfTransportClicked() {
        checkUserLoggedIn {
            checkLaunchTakeCareOfTransport()
        }
    }

    fun openTwitterTimeline() {
        navigator.openTwitterTimeline()
    }

    fun openDynamicSection(dynamicSection: DynamicSection) {
        navigator.openHtmlContent(dynamicSection.title, dynamicSection.html)
    }

    fun openDynamicSectionLink(dynamicSection: DynamicSection) {
        navigator.openInternalWebView(dynamicSection.title, dynamicSection.url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful transport-action result counts: the view confirms the sent incidence
        // and, if it still has a host activity, the review prompt is checked. Other requests or
        // cancelled results do nothing beyond the base handling.
        if (requestCode == ActivityNavigator.REQUEST_TRANSPORT_ACTION && resultCode == Activity.RESULT_OK) {
            view?.let {
                it.showIncidenceSent()
                it.getHostActivity()?.let { activity -> ReviewManager.checkReviewPrompt(activity) }
            }
        }
    }

    override fun onViewReady() {
        view?.showOptions()
        // The flow is collected for as long as it emits. Left results are dropped without
        // feedback, and each Right value is passed to showDynamicSections.
        MainScope().launch {
            commonRepository.getDynamicSections().collect {
                it.fold(
                    ifLeft = { },
                    ifRight = { view?.showDynamicSections(it) },
                )
            }
        }
    }

    private fun checkHelpImprove() {
        validateUser(userValidationCallback {
            navigator.openHelpImprove(view!!.asFragment())
        })
    }

    private fun checkLaunchTakeCareOfTransport() {
        validateUser(userValidationCallback {
            // In the all-modes setting the user is sent to choose a mode first; with any single
            // mode the take-care screen opens directly.
            if (AppSettings.currentMode() == TransportMode.ALL_MODES_WAY) {
                navigator.openSelectTransportMode(view!!.asFragment())
            } else {
                navigator.openTakeCareOfTransportFromFragment(view!!.asFragment())
            }
        })
    }

    /**
     * A thrown exception is treated like a null user, so onLoggedIn runs only when fetchUser
     * returns a user. The callback runs back on the main dispatcher that MainScope uses, because
     * withContext returns there.
     */
    private fun checkUserLoggedIn(onLoggedIn: () -> Unit) {
        MainScope().launch {
            try {
                val user = withContext(Dispatchers.IO) {
                    authRepository.fetchUser()
                }
                if (user != null) {
                    onLoggedIn()
                } else {
                    navigator.openLogin()
                }
            } catch (e: Exception) {
                navigator.openLogin()
            }
        }
    }

    /**
     * onValid runs only when isUserValidate is exactly 1. Otherwise an info popup about the
     * unvalidated email appears only when isEmailValidate is 0, so any other combination ends
     * silently. Request errors go to showError.
     */
    private fun userValidationCallback(onValid: () -> Unit) = object : DataCallback<UserValidationResponseDTO>() {
        override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
            super.reportError(code, message, throwable)
            view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
        }

        override fun handle(userValidationStatus: UserValidationResponseDTO) {
            super.handle(userValidationStatus)
            if (userValidationStatus.isUserValidate == 1) {
                onValid()
            } else {
                if (userValidationStatus.isEmailValidate == 0) {
                    view?.getContext()?.let {
                        navigator.openInfoPopUp(it.getString(R.string.message_user_email_no_validate))
                    }
                }
            }
        }
    }


    /**
     * fetchUser is chained into fetchUserValidation, which uses the fetched user's id. Loading is
     * hidden on both branches of the first call, and a null user leads to view.launchForResult
     * instead of validation.
     */
    private fun validateUser(callback: DataCallback<UserValidationResponseDTO>) {
        userDataUseCase.fetchUser(createCallback(
            onSuccess = {
                view?.setLoadingVisible(false)
                if (it != null) {
                    userDataUseCase.fetchUserValidation(it.id!!, callback)
                } else {
                    view?.launchForResult()
                }
            },
            onError = { code: Int?, message: String?, throwable: Throwable? ->
                view?.setLoadingVisible(false)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
            }
        ))
    }
}
