/*
 * Turns each navigation request into an Intent, attaches its arguments as extras, and starts it
 * from the wrapped AppCompatActivity. Extras use either the companion keys or literal keys, and
 * the receiving screen must read the same key. Most methods first check the activity and do
 * nothing when it is null; openStationsSearch and openProfile throw instead. Screens that report
 * back are started in one of two ways: with startActivityForResult and the companion request
 * codes, which callers match in onActivityResult, or through a caller-supplied
 * ActivityResultLauncher. External actions such as the store, maps, browser, dialer, email and app
 * settings use implicit intents.
 */
package app.helpers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import eus.euskotren.app.R
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import eus.euskotren.app.features.commons.internalWebView.InternalWebViewActivity
import eus.euskotren.app.features.course.courseDetail.CourseDetailActivity
import eus.euskotren.app.features.course.transfer.TransferActivity
import eus.euskotren.app.features.incidences.LocateNumberTrainInfoActivity
import eus.euskotren.app.features.incidences.helpImprove.HelpImproveActivity
import eus.euskotren.app.features.incidences.search.HeadersStationSearchActivity
import eus.euskotren.app.features.incidences.search.TransportNumbersSearchActivity
import eus.euskotren.app.features.incidences.selectTransportMode.SelectTransportModeActivity
import eus.euskotren.app.features.incidences.takeCareOfTransport.TakeCareOfTransportActivity
import eus.euskotren.app.features.incidences.takeCareOfTransport.form.TakeCareOfTransportFormActivity
import eus.euskotren.app.features.login.LoginActivity
import eus.euskotren.app.features.login.completeAccount.CompleteAccountActivity
import eus.euskotren.app.features.login.register.RegisterActivity
import eus.euskotren.app.features.login.rememberPassword.RememberPasswordActivity
import eus.euskotren.app.features.lines.lineStations.LineStationsActivity
import eus.euskotren.app.features.main.MainActivity
import eus.euskotren.app.features.notice.NoticeActivity
import eus.euskotren.app.features.popup.GeneralPopUpActivity
import eus.euskotren.app.features.push.EuskoTrenPushService
import eus.euskotren.app.features.settings.policy.PolicyActivity
import eus.euskotren.app.features.stations.StationsSearchActivity
import eus.euskotren.app.features.stations.stationDetail.StationDetailActivity
import eus.euskotren.app.features.push.PushConfigActivity
import eus.euskotren.app.features.settings.pdfViewer.PdfViewerActivity
import eus.euskotren.app.features.settings.profile.ProfileActivity
import eus.euskotren.app.features.stations.stationDetail.selectGreenRoute.SelectGreenRouteActivity
import eus.euskotren.app.features.various.view.EmergencyPopUpActivity
import eus.euskotren.app.features.various.view.InfoPopUpActivity
import eus.euskotren.app.features.various.view.mode.ModesActivity
import app.transit2.StopDetail
import app.transit2.Line
import notifications.ui.NotificationType
import app.search.model.SearchCourseInfo
import app.transfer.TransferContainer
import incidences.TypeIncidence
import java.io.Serializable

/**
 * Centralized navigation class that handles activity launches and data passing.
 */
class ActivityNavigator(private val activity: AppCompatActivity?) {

    /**
     * Several keys carry different payloads depending on the caller. KEY_MODE holds a Boolean in
     * openModes but a TransportMode elsewhere. KEY_SEARCH holds an array or a SearchCourseInfo, so
     * each receiver must read the type its own opener writes.
     */
    companion object {
        // Intent extra keys
        const val KEY_MODE = "modeData"
        const val KEY_STATION = "stationData"
        const val KEY_SEARCH = "searchData"
        const val KEY_TRANSFER = "transferData"
        const val KEY_LINE = "lineData"
        const val KEY_INCIDENCE = "incidenceData"
        const val KEY_INFO_POPUP = "infopopupData"
        const val KEY_INFO_POPUP_GOTO_PROFILE = "infopopupGotoprofile"

        // Request codes
        private const val REQUEST_PROFILE = 103
        /**
         * Shared by openSelectTransportMode, openIncidenceForm, both take-care-of-transport
         * methods and openHelpImprove. A result with this code alone does not tell which of those
         * screens returned it.
         */
        const val REQUEST_TRANSPORT_ACTION = 104
        const val REQUEST_INFO_POPUP = 105
        const val REQUEST_HEADERS_SEARCH = 106
        const val REQUEST_TRANSPORT_SEARCH = 107
        private const val REQUEST_INFO_POPUP_ALT = 108
    }

    // ====== NAVIGATION TO MAIN SCREENS ======

    fun openLogin() {
        activity?.let {
            val intent = Intent(it, LoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * The two flags make MainActivity the root of a fresh task and finish everything already in
     * it, so Back cannot return to earlier screens. The notification type is added only when
     * given.
     */
    fun openMain(notifyMode: NotificationType? = null) {
        activity?.let {
            val intent = Intent(it, MainActivity::class.java)
            notifyMode?.let { type ->
                intent.putExtra(EuskoTrenPushService.notificationKey, type)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }

    fun openModes(isFirstTime: Boolean = false) {
        activity?.let {
            val intent = Intent(it, ModesActivity::class.java)
            // The flag is stored under KEY_MODE, the same key that other screens use for a
            // TransportMode.
            intent.putExtra(KEY_MODE, isFirstTime)
            activity.startActivity(intent)
        }
    }

    fun openNotice() {
        activity?.let {
            // Uses the literal request code 100, which is not among the companion constants, so
            // callers must compare against 100 directly.
            it.startActivityForResult(
                Intent(activity, NoticeActivity::class.java),
                100
            )
        }
    }

    fun openPushConfig() {
        activity?.let {
            it.startActivity(Intent(it, PushConfigActivity::class.java))
        }
    }

    fun openPdfViewer(url: String) {
        activity?.let {
            val intent = Intent(it, PdfViewerActivity::class.java)
            intent.putExtra("urlFile", url)
            activity.startActivity(intent)
        }
    }

    // ====== NAVIGATION TO SETTINGS & OPTIONS ======

    fun openStoreListing() {
        // The first attempt uses the market scheme. If no installed app handles it, the
        // ActivityNotFoundException is caught and the same listing is opened as an https page
        // instead.
        activity?.let {
            try {
                it.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "eus.euskotren.app")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                it.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "eus.euskotren.app")
                    )
                )
            }
        }
    }

    fun openPolicy() {
        if (activity != null) {
            val intent = Intent(activity, PolicyActivity::class.java)
            activity.startActivity(intent)
        }
    }

    // ====== NAVIGATION TO AUTHENTICATION ======

    fun openRememberPassword(launcher: ActivityResultLauncher<Intent>?) {
        // The result arrives in the launcher's own callback. If the launcher is null, nothing is
        // started at all.
        activity?.let {
            val intent = Intent(it, RememberPasswordActivity::class.java)
            launcher?.launch(intent)
        }
    }

    fun openHeadersSearch(headersList: List<HeaderStationsDTO>) {
        if (activity != null) {
            val intent = Intent(activity, HeadersStationSearchActivity::class.java)
            // A Kotlin Array is a Java array and so Serializable; the cast selects the
            // Serializable overload of putExtra. When the intent is parcelled, each element must
            // be Serializable for the write to succeed.
            intent.putExtra(KEY_SEARCH, headersList.toTypedArray() as Serializable)
            activity.startActivityForResult(intent, REQUEST_HEADERS_SEARCH)
        }
    }

    fun openTransportSearch(numberTransportList: List<NumberTrainDTO>) {
        if (activity != null) {
            val intent = Intent(activity, TransportNumbersSearchActivity::class.java)
            intent.putExtra(KEY_SEARCH, numberTransportList.toTypedArray() as Serializable)
            activity.startActivityForResult(intent, REQUEST_TRANSPORT_SEARCH)
        }
    }

    fun openSelectTransportMode(fragment: Fragment) {
        fragment.startActivityForResult(
            Intent(activity, SelectTransportModeActivity::class.java),
            REQUEST_TRANSPORT_ACTION
        )
    }

    fun openSelectGreenRoute(greenRouteDTO: GreenRouteDTO) {
        activity?.let {
            val intent = Intent(it, SelectGreenRouteActivity::class.java)
            intent.putExtra("GREEN_ROUTE_SELECTED", greenRouteDTO)
            activity.startActivity(intent)
        }
    }

    // ====== NAVIGATION TO TRANSPORT MODULE ======

    fun openStationsSearch(stopsDetail: List<StopDetail>, requestCode: Int, fragmentCaller: Fragment? = null) {
        // activity!! throws NullPointerException when no activity was given. After it, activity is
        // smart-cast to non-null for the fallback call.
        val intent = Intent(activity!!, StationsSearchActivity::class.java)
        intent.putExtra(KEY_STATION, stopsDetail.toTypedArray() as Serializable)
        // A safe call on a non-null fragment yields Unit, so the elvis branch runs only when
        // fragmentCaller is null. The result then goes to the activity's onActivityResult instead
        // of the fragment's.
        fragmentCaller?.startActivityForResult(intent, requestCode)
            ?: activity.startActivityForResult(intent, requestCode)
    }

    fun openStationDetail(stopDetail: StopDetail, line: Line? = null, typeTransport: TransportMode? = null) {
        if (activity != null) {
            val intent = Intent(activity, StationDetailActivity::class.java)
            intent.putExtra(KEY_STATION, stopDetail)
            // The line and mode extras are added only when non-null, so the receiver must handle
            // their absence.
            line?.let { intent.putExtra(KEY_LINE, it) }
            typeTransport?.let { intent.putExtra(KEY_MODE, it) }
            activity.startActivity(intent)
        }
    }

    fun openMapsNavigation(station: StopDetail) {
        activity?.let {
            // Builds the coordinates with Double.toString. For example, lat 43.3 and lng -2.9 give
            // "google.navigation:q=43.3,-2.9".
            val gmmIntentUri = Uri.parse("google.navigation:q=${station.lat},${station.lng}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Pinning the package limits the intent to the maps app. If that app is missing,
            // resolveActivity returns null and the method silently does nothing.
            mapIntent.setPackage("com.google.android.apps.maps")
            if (mapIntent.resolveActivity(it.packageManager) != null) {
                it.startActivity(mapIntent)
            }
        }
    }

    fun openIncidenceForm(typeIncidence: TypeIncidence, typeTransport: TransportMode) {
        if (activity != null) {
            val intent = Intent(activity, TakeCareOfTransportFormActivity::class.java)
            intent.putExtra(KEY_INCIDENCE, typeIncidence)
            intent.putExtra("TRANSPORT_MODE_SELECTED", typeTransport)
            activity.startActivityForResult(intent, REQUEST_TRANSPORT_ACTION)
        }
    }

    /**
     * The default calls AppSettings.currentMode() on every call, so it reflects the mode at call
     * time.
     */
    fun openTakeCareOfTransportFromFragment(fragment: Fragment, typeTransport: TransportMode = AppSettings.currentMode()) {
        val intent = Intent(activity, TakeCareOfTransportActivity::class.java)
        intent.putExtra("TRANSPORT_MODE_SELECTED", typeTransport)
        fragment.startActivityForResult(intent, REQUEST_TRANSPORT_ACTION)
    }

    fun openTakeCareOfTransport(typeTransport: TransportMode) {
        activity?.let {
            val intent = Intent(activity, TakeCareOfTransportActivity::class.java)
            intent.putExtra("TRANSPORT_MODE_SELECTED", typeTransport)
            activity.startActivityForResult(intent, REQUEST_TRANSPORT_ACTION)
        }
    }

    // ====== HELP & SUPPORT ======

    fun openTwitterTimeline() {
        // The Basque language option is mapped to "es". Every other language uses the current code
        // from LanguageManager.
        val lang = if (LanguageManager.getCurrentLanguage() == LanguageManager.LanguageOption.BASQUE) {
            "es"
        } else {
            LanguageManager.getLanguageCode()
        }

        // The HTML holds the timeline anchor and the async widget script. The web view renders it
        // as page data rather than loading a page directly.
        val data = "<a data-lang=\"$lang\" class=\"twitter-timeline\" href=\"https://twitter.com/railnewsdesk\"></a> <script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>"

        activity?.let {
            val intent = Intent(activity, InternalWebViewActivity::class.java)
            // The fully qualified key literals must match those InternalWebViewActivity reads.
            // Here both a URL and inline data are passed, plus a localized title.
            intent.putExtra("eus.euskotren.app.features.incidences.URL_KEY", "http://twitter.com")
            intent.putExtra("eus.euskotren.app.features.incidences.DATA_KEY", data)
            intent.putExtra("eus.euskotren.app.features.incidences.TITLE_KEY", it.getString(R.string.twitter))
            activity.startActivity(intent)
        }
    }

    fun openProfile(fragment: Fragment) {
        // Throws NullPointerException when the activity is null, even though the launch itself
        // goes through the fragment.
        activity!!.let {
            // REQUEST_PROFILE is private, so code outside this class cannot reference the constant
            // when matching the result.
            fragment.startActivityForResult(Intent(activity, ProfileActivity::class.java), REQUEST_PROFILE)
        }
    }

    // ====== UTILITY NAVIGATION ======

    fun openTransfer(transferContainer: TransferContainer, typeTransport: TransportMode?) {
        if (activity != null) {
            val intent = Intent(activity, TransferActivity::class.java)
            intent.putExtra(KEY_TRANSFER, transferContainer)
            // The transport mode extra is omitted when null, just as in openStationDetail and
            // openCourseDetail.
            typeTransport?.let { intent.putExtra(KEY_MODE, it) }
            activity.startActivity(intent)
        }
    }

    fun openWebUrl(urlWeb: String) {
        activity?.let {
            // The target app is picked by the system from the URI scheme. Nothing here checks that
            // any app can handle it.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(urlWeb)
            it.startActivity(intent)
        }
    }

    fun dialPhone(telephoneNumber: String) {
        if (activity != null) {
            // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
            // call permission is needed. The number is put into the tel: URI unchanged.
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:$telephoneNumber")
            activity.startActivity(dialIntent)
        }
    }

    fun openWalkingDirections(currentLat: Double, currentLong: Double, destLat: Double, destLong: Double) {
        if (activity != null) {
            // Web directions URL with walking mode. For example, origin 43.3,-2.9 and destination
            // 43.4,-2.8 produce "origin=43.3,-2.9&destination=43.4,-2.8". Any app that handles the
            // https link may open it.
            val intentUri = Uri.parse(
                "https://www.google.com/maps/dir/?api=1&origin=${currentLat},${currentLong}&destination=${destLat},${destLong}&travelmode=walking"
            )
            val mapIntent = Intent(Intent.ACTION_VIEW, intentUri)
            activity.startActivity(mapIntent)
        }
    }

    fun sendEmail(recipient: String, subject: String, message: String) {
        activity?.let {
            // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients. The
            // recipient goes in an array because EXTRA_EMAIL expects a String array.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, message)
            }
            // Shown through a chooser with no title. Any exception is swallowed, so a failed
            // launch has no visible effect.
            try {
                it.startActivity(Intent.createChooser(intent, null))
            } catch (ex: Exception) {
                // Ignored
            }
        }
    }

    fun openCompleteAccount(launcher : ActivityResultLauncher<Intent>?) {
        activity?.let {
            val intent = Intent(it, CompleteAccountActivity::class.java)
            // As with openRememberPassword, a null launcher means the screen is never opened.
            launcher?.launch(intent)
        }
    }

    fun openCourseDetail(searchCourseInfo: SearchCourseInfo, typeTransport: TransportMode? = null) {
        if (activity != null) {
            val intent = Intent(activity, CourseDetailActivity::class.java)
            intent.putExtra(KEY_SEARCH, searchCourseInfo)
            typeTransport?.let { intent.putExtra(KEY_MODE, it) }
            activity.startActivity(intent)
        }
    }

    fun openRegister() {
        activity?.let{
            val intent = Intent(it, RegisterActivity::class.java)
            activity.startActivity(intent)
        }
    }

    fun openHtmlContent(name: String, html: String) {
        activity?.let{
            val intent = Intent(activity, InternalWebViewActivity::class.java)
            intent.putExtra(
                "eus.euskotren.app.features.incidences.DATA_KEY",
                UiHelper.buildHtmlDocument(html, activity.getThemeColorHex(R.attr.colorPrimary))
            )
            intent.putExtra("eus.euskotren.app.features.incidences.TITLE_KEY", name)
            activity.startActivity(intent)
        }
    }

    fun openInternalWebView(name: String, url:String) {
        if(activity!=null){
            val intent = Intent(activity, InternalWebViewActivity::class.java)
            // Unlike openHtmlContent, only a URL is passed, so the web view loads the page itself.
            intent.putExtra("eus.euskotren.app.features.incidences.URL_KEY",url)
            intent.putExtra("eus.euskotren.app.features.incidences.TITLE_KEY", name)
            activity.startActivity(intent)
        }
    }

    fun openEmergencyPopUp() {
        activity?.let {
            val intent = Intent(activity, EmergencyPopUpActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun openGeneralPopUp(title : String?, text: String?, buttonCancel: String?, buttonOk: String?, launcher : ActivityResultLauncher<Intent>?){
        activity?.let {
            val intent = Intent(activity, GeneralPopUpActivity::class.java)
            // Null arguments are still stored as null extras, leaving the popup to decide how to
            // show missing text or buttons.
            intent.putExtra("POP_UP_TITLE", title)
            intent.putExtra("POP_UP_TEXT", text)
            intent.putExtra("POP_UP_BUTTON_CANCEL", buttonCancel)
            intent.putExtra("POP_UP_BUTTON_OK", buttonOk)
            launcher?.launch(intent)
        }
    }

    fun openHelpImprove(fragment: Fragment) {
        fragment.startActivityForResult(
            Intent(activity, HelpImproveActivity::class.java),
            REQUEST_TRANSPORT_ACTION
        )
    }

    fun openInfoPopUp(popupContent: String, gotoProfile: Boolean = false) {
        if (activity != null) {
            val intent = Intent(activity, InfoPopUpActivity::class.java)
            intent.putExtra(KEY_INFO_POPUP, popupContent)
            intent.putExtra(KEY_INFO_POPUP_GOTO_PROFILE, gotoProfile)
            // The flag picks the request code: true gives REQUEST_INFO_POPUP (105) and false gives
            // the private REQUEST_INFO_POPUP_ALT (108). The flag is also sent as an extra so the
            // popup knows which case it is.
            if(gotoProfile)
                activity.startActivityForResult(intent, REQUEST_INFO_POPUP)
            else
                activity.startActivityForResult(intent, REQUEST_INFO_POPUP_ALT)
        }
    }

    fun openLineStations(lineSelected: Line) {
        if (activity != null) {
            val intent = Intent(activity, LineStationsActivity::class.java)
            intent.putExtra(KEY_LINE, lineSelected)
            activity.startActivity(intent)
        }
    }

    fun openLocateNumberTrain(typeTransport: TransportMode) {
        activity?.let {
            val intent = Intent(activity, LocateNumberTrainInfoActivity::class.java)
            intent.putExtra("TRANSPORT_MODE_SELECTED", typeTransport)
            activity.startActivity(intent)
        }
    }

    fun openAppSettings() {
        activity?.let{
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The URI has the form "package:<this app's package name>", which opens this app's
            // system details page rather than the general settings list.
            intent.data = Uri.fromParts("package", it.packageName, null)
            it.startActivity(intent)
        }
    }
}
