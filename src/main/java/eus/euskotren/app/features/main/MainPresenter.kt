/*
 * Drives the main screen. It forwards taps to the navigator and turns the notices icon on or off
 * by comparing the newest notice code with the last one the user opened. It shows the issues badge
 * when more dynamic sections exist than were counted at the last visit, sets up push channels, and
 * checks for app updates against the backend's minimum and recommended versions using the Play
 * in-app update flow. Seen state is stored through PreferencesHelper. lastNoticeCode is set only
 * once onMenuCreated's summary arrives, so opening the notices before then records nothing. The
 * install listener registered for flexible updates is removed in onStop.
 */
package eus.euskotren.app.features.main

import android.app.Activity
import app.basicdata.BasicDataUseCase
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.LanguageManager
import app.helpers.PreferencesHelper
import app.helpers.TransportMode
import app.helpers.enqueueWithCallbacks
import app.network.Either
import app.repository.CommonRepository
import app.transit.NotificationsWrapperModel
import app.transit2.Notice
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.basicDataControl.data.model.NoticeSummaryDTO
import eus.euskotren.app.features.update.data.UpdateService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mainview.MainActivityHost
import notifications.ui.ChannelConfig
import userdata.UserDataUseCase

/** The main screen: the mode, the notices icon, the emergency call, the issues badge, push channels and app updates. */
class MainPresenter(
    view: MainActivityHost,
    private val navigator: ActivityNavigator,
    private val preferences: PreferencesHelper,
    private val basicDataUseCase: BasicDataUseCase,
    private val commonRepository: CommonRepository,
    private val userDataUseCase: UserDataUseCase,
    private val updateService: UpdateService,
    private val appUpdateManager: AppUpdateManager
) : EuskoTrenBasePresenter<MainActivityHost>(view) {

    /**
     * Code of the newest notice from the last summary. It stays null until onMenuCreated has
     * handled a summary that has notices.
     */
    private var lastNoticeCode: String? = null

    /**
     * Only a finished flexible download shows the snackbar that lets the user install it; every
     * other install state is ignored.
     */
    private val installListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) view?.showFlexibleUpdateSnackbar()
    }

    fun onChangeModeClicked() = navigator.openModes(isFirstTime = false)

    fun onEmergencyClicked() = navigator.openEmergencyPopUp()

    /** The notices are seen once opened: the icon goes off until a newer one arrives. */
    fun onAdvicesClicked() {
        // Storing the code marks this notice as seen, so onMenuCreated keeps the icon off until a
        // summary with a different code arrives.
        lastNoticeCode?.let { preferences.writeString(Notice.getLastAdviceViewedKey(), it) }
        view?.setAdvicesIconOff()
        navigator.openNotice()
    }

    override fun onViewCreated() {
        MainScope().launch {
            // Each successful emission is compared with the saved count: with 5 sections and 3
            // seen, the badge shows. Left values change nothing.
            commonRepository.getDynamicSections().collect { sections ->
                if (sections is Either.Right) {
                    // Defaults to 0 when nothing was saved, so on a first run any section at all
                    // shows the badge.
                    val known = preferences.readInt(KEY_SECTIONS_SEEN, 0)
                    view?.setIssuesBadge(sections.b.size > known)
                }
            }
        }
    }

    /** The issues tab is seen: its dynamic sections are no longer new. */
    fun onIssuesTabShown() {
        MainScope().launch {
            // Saves the count the badge is compared against, so the badge stays off until the list
            // grows beyond it.
            commonRepository.getDynamicSections().collect { sections ->
                if (sections is Either.Right) preferences.writeInt(KEY_SECTIONS_SEEN, sections.b.size)
            }
        }
        // The badge is cleared right away, without waiting for the flow to deliver the count.
        view?.setIssuesBadge(false)
    }

    fun onMenuCreated() {
        basicDataUseCase.loadNoticeSummary(object : DataCallback<NoticeSummaryDTO>() {
            override fun handle(value: NoticeSummaryDTO) {
                // With no notices, the item is hidden and lastNoticeCode keeps whatever value it
                // had. The elvis yields Unit when the view is gone, so the early return still
                // type-checks.
                if (value.numNotices == 0) return view?.hideAdvicesItem() ?: Unit
                lastNoticeCode = value.codeId
                // The icon is off only when the saved code equals this summary's code. On a first
                // run nothing is saved, the read gives null, and the icon turns on.
                if (preferences.readString(Notice.getLastAdviceViewedKey(), null) == value.codeId) view?.setAdvicesIconOff()
                else view?.setAdvicesIconOn()
            }
        })
    }

    /** Subscribes and saves the push channels of a first run: every mode's, as its push switch saves it. */
    fun initNotifications() = ChannelConfig.initNotifications(NotificationsWrapperModel(
        TransportMode.values().filter { it != TransportMode.ALL_MODES_WAY }.map { TransportMode.getResourceName(it) }.toMutableSet()
    ))

    /** Keeps the saved push channels subscribed in the current language. */
    fun refreshNotifications() =
        ChannelConfig.updateLanguage(LanguageManager.getCurrentLanguage().code, NotificationsWrapperModel())

    fun selectTransportMode(mode: TransportMode) {
        // The mode is applied to the app settings and also saved by its numeric code under
        // KEY_MODE_PREF.
        AppSettings.TransportModesDefaults.setMode(mode)
        preferences.writeInt("KEY_MODE_PREF", mode.code)
    }

    fun getAppUpdateManager(): AppUpdateManager? = appUpdateManager

    /** Below the minimum version an immediate update, below the recommended one a flexible update. */
    fun checkAppUpdate() {
        // The host activity is needed both for the installed version and to start the update flow,
        // so without a view nothing is checked.
        val activity: Activity = view?.getHostActivity() ?: return
        val versionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        updateService.getAppUpdateInfo().enqueueWithCallbacks({ response ->
            val info = response.body() ?: return@enqueueWithCallbacks
            val type = when {
                // A missing threshold counts as 0, which a positive version code is never below.
                // For example, with installed version 40: minimum 42 gives IMMEDIATE; minimum 38
                // with recommended 45 gives FLEXIBLE; both at or below 40 returns without asking
                // Play.
                versionCode < (info.minimumAndroidVersion ?: 0) -> AppUpdateType.IMMEDIATE
                versionCode < (info.recommendedAndroidVersion ?: 0) -> AppUpdateType.FLEXIBLE
                else -> return@enqueueWithCallbacks
            }
            // Play must still report an update as available and allow the chosen type. Otherwise
            // nothing starts, even when the installed version is below the minimum.
            appUpdateManager.appUpdateInfo.addOnSuccessListener { updateInfo ->
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && updateInfo.isUpdateTypeAllowed(type)) {
                    val requestCode = if (type == AppUpdateType.IMMEDIATE) REQUEST_IMMEDIATE_UPDATE else REQUEST_FLEXIBLE_UPDATE
                    // The listener is registered only for flexible updates, since only that flow
                    // downloads while the app keeps running and ends in a DOWNLOADED state.
                    if (type == AppUpdateType.FLEXIBLE) appUpdateManager.registerListener(installListener)
                    // The two request codes, 1000 and 1001, let the host tell an immediate flow
                    // from a flexible one in its activity result.
                    appUpdateManager.startUpdateFlowForResult(updateInfo, type, activity, requestCode)
                }
            }
        }, null)
    }

    override fun onStop() {
        // Stops the snackbar callbacks while the screen is stopped. A flexible download that
        // finishes after this is not reported through this listener.
        appUpdateManager.unregisterListener(installListener)
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
    }

    companion object {
        private const val KEY_SECTIONS_SEEN = "KEY_SECTIONS_SEEN"
        /**
         * Request codes passed to startUpdateFlowForResult, one per update type.
         */
        const val REQUEST_IMMEDIATE_UPDATE = 1000
        const val REQUEST_FLEXIBLE_UPDATE = 1001
    }
}
