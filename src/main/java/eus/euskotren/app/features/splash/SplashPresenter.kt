/*
 * Runs the splash startup sequence. It restores the saved transport mode, loads green routes, then
 * basic lines, then either asks for a language or navigates on. Navigation opens the main screen
 * when a saved mode exists; otherwise it opens the mode picker as a first-time flow. A
 * green-routes failure shows a retryable error but still goes on to load basic lines. A
 * basic-lines failure shows a retryable error, and onError restarts the whole sequence from
 * initBasicData.
 */
package eus.euskotren.app.features.splash

import com.baturamobile.mvp.v4.ViewDelegateV4
import app.basicdata.BasicDataUseCase
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.ErrorType
import app.helpers.LanguageManager
import app.helpers.PreferencesHelper
import app.helpers.TransportMode
import app.helpers.TutorialHelper
import app.helpers.createCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import notifications.ui.NotificationType
import splashcontract.SplashView

class SplashPresenter(
    splashContract: SplashView,
    private val navigatorHelper: ActivityNavigator,
    private val sharedPreferenceHelper: PreferencesHelper,
    private val basicDataUseCase: BasicDataUseCase
) : EuskoTrenBasePresenter<SplashView>(splashContract) {

    private var modeSelected = false
    private var selectedMode: NotificationType? = null

    private fun navigateToNextScreen() {
        // modeSelected is only set by restoreSavedMode, so this branch depends on initBasicData
        // having run first.
        if (modeSelected) {
            navigatorHelper.openMain(notifyMode = selectedMode)
        } else {
            navigatorHelper.openModes(isFirstTime = true)
        }
    }

    private fun checkOnboardingAndNavigate() {
        // Defaults to false, so a first launch with nothing stored shows the selector.
        val isLanguageSelected = sharedPreferenceHelper.readBoolean(LanguageManager.langPrefKey, false)

        if (!isLanguageSelected) {
            getView()?.showLanguageSelector()
        } else {
            navigateToNextScreen()
        }
    }

    private fun restoreSavedMode() {
        // -1 means no mode was saved. Any other code is turned into a TransportMode, applied
        // through AppSettings, and marks the mode as selected.
        val savedMode = sharedPreferenceHelper.readInt("KEY_MODE_PREF", -1)

        if (savedMode != -1) {
            AppSettings.TransportModesDefaults.setMode(TransportMode.fromCode(savedMode))
            modeSelected = true
        }
    }

    private fun loadBasicData() {
        basicDataUseCase.initBasicLines(
            object : DataCallback<Unit>() {
                override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                    super.reportError(code, message, throwable)
                    getView()?.showError(
                        message, ViewDelegateV4.TypeError.ERROR_RETRY, throwable, ErrorType.SPLASH.toString()
                    )
                }

                override fun handle(dataResponse: Unit) {
                    super.handle(dataResponse)

                    // Runs only after both loads have been attempted.
                    checkOnboardingAndNavigate()
                }
            }
        )
    }

    fun onLanguageSelected() {
        // Stores the flag that checkOnboardingAndNavigate reads, so later launches skip the
        // selector.
        sharedPreferenceHelper.writeBoolean(LanguageManager.langPrefKey, true)
        navigateToNextScreen()
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        // A retry re-runs the full sequence, including restoring the mode and reloading green
        // routes.
        initBasicData()
    }

    /**
     * Left empty; the sequence starts when the view calls initBasicData.
     */
    override fun onStart() {}

    fun markTutorialShown() {
        sharedPreferenceHelper.writeBoolean(TutorialHelper.tutorialKey, true)
    }

    fun initBasicData() {
        restoreSavedMode()
        basicDataUseCase.loadGreenRoutes(
            createCallback<List<GreenRouteDTO>>(
                onSuccess = { loadBasicData() },
                onError = { code, message, throwable ->

                    getView()?.showError(
                        message, ViewDelegateV4.TypeError.ERROR_RETRY, throwable, ErrorType.SPLASH.toString()
                    )
                    loadBasicData()
                }
            )
        )
    }
}
