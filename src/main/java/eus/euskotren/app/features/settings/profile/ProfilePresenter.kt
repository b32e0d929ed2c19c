/*
 * Drives the profile settings screen. On start it fetches the user and either shows the profile or
 * asks the view to complete the account. It also saves edited profiles, tracks a birth date picked
 * in a date picker, deletes the account and signs out. Deleting runs in two chained steps: user
 * data first, then the auth account, and only then navigation to login. A successful save caches
 * the profile as JSON under a preferences key, and logout clears that key.
 */
package eus.euskotren.app.features.settings.profile

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.helpers.ErrorType
import app.helpers.PreferencesHelper
import app.helpers.createCallback
import userdata.UserDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import org.joda.time.DateTime
import app.profile.UserProfile
import com.google.gson.Gson
import app.profile.ProfileHolder
import auth.AuthRepository

class ProfilePresenter(
    profileContract: ProfileHolder,
    private val userDataUseCase: UserDataUseCase,
    private val navigatorHelper: ActivityNavigator,
    private val sharedPreferences: PreferencesHelper,
    private val authRepository: AuthRepository
) : EuskoTrenBasePresenter<ProfileHolder>(profileContract) {

    /**
     * Starts as the date and time the presenter was created. onDateSet replaces only year, month
     * and day, so the time of day from creation is kept.
     */
    private var birthDate: DateTime = DateTime()

    /**
     * The loading indicator stays on across both deletion calls. It is hidden on each exit: either
     * error, or final success.
     */
    fun deleteAccount() {
        view?.setLoadingVisible(true)
        // The auth account is deleted only from this step's success callback, so a failure here
        // stops the chain before the auth call.
        userDataUseCase.deleteAccount(
            createCallback(
                onSuccess = {
                    authRepository.deleteAccount(
                        createCallback(
                            onSuccess = {
                                view?.setLoadingVisible(false)
                                view?.onAccountDeleted()
                                navigatorHelper.openLogin()
                            },
                            onError = { _, message, throwable ->
                                view?.setLoadingVisible(false)
                                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
                            }
                        )
                    )
                },
                onError = { code, message, throwable ->
                    view?.setLoadingVisible(false)
                    view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
                }
            )
        )
    }

    fun onInfoRequested() {
        view?.showInfo()
    }

    fun openCompleteAccount(launcher: ActivityResultLauncher<Intent>?){
        navigatorHelper.openCompleteAccount(launcher)
    }

    fun showConfirmDialog(title: String, message: String, cancel: String, confirm: String, launcher: ActivityResultLauncher<Intent>){
        navigatorHelper.openGeneralPopUp(title, message, cancel, confirm, launcher)
    }

    fun loadUserProfile() {
        // A null DTO is read as an account with no profile data, so the view is asked to complete
        // the account instead of showing an empty profile.
        val onSuccess: (UserRequestDTO?) -> Unit = { dto ->
            dto?.let { userData ->
                val userProfile = UserProfile.fromDto(userData)
                view?.showProfile(userProfile)
            } ?: view?.requestCompleteAccount()
        }

        // Unlike save and delete, this fetch does not toggle the loading indicator.
        userDataUseCase.fetchUser(
            createCallback(onSuccess = onSuccess, onError = { _, message, throwable -> view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable) })
        )
    }

    fun showDatePicker() {
        view?.showDatePicker(birthDate)
    }

    /**
     * Each setCopy returns a new DateTime. The day is set last, against the new year and month.
     * Joda clamps the day when the month changes: from Jan 31, setting month 2 gives Feb 28 or 29
     * before the day is applied. A day that does not exist in the final month makes Joda throw.
     */
    fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        birthDate = birthDate
            .year().setCopy(year)
            .monthOfYear().setCopy(month)
            .dayOfMonth().setCopy(dayOfMonth)
        view?.showBirthDate(birthDate)
    }

    fun collectFormData(){
        view?.collectFormData()
    }

    fun saveProfile(userProfile: UserProfile) {
        val userData = userProfile.toRequestDto()
        view?.setLoadingVisible(true)

        userDataUseCase.saveUserData(userData, object : DataCallback<UserRequestDTO?>() {
            override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                super.reportError(code, message, throwable)
                view?.setLoadingVisible(false)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable, ErrorType.FAIL_SEND_DATA.toString())
            }

            override fun handle(data: UserRequestDTO?) {
                super.handle(data)
                // If the server returns null, the locally built request DTO is cached instead, so
                // a successful save still stores a profile.
                val jsonProfile = Gson().toJson(data ?: userData)
                sharedPreferences.writeString("KEY_PROFILE_PREF", jsonProfile)

                view?.setLoadingVisible(false)
                view?.onProfileSaved()
            }
        })
    }

    /**
     * The profile is fetched again each time the presenter starts.
     */
    override fun onStart() {
        loadUserProfile()
    }

    fun logout() {
        // Sign-out needs the host activity and is skipped when the view or activity is gone. The
        // cached profile is still cleared either way.
        view?.getHostActivity()?.let { authRepository.signOut(it) }
        sharedPreferences.writeString("KEY_PROFILE_PREF", null)
        view?.finish()
    }
}
