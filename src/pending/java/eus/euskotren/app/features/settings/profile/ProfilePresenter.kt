package eus.euskotren.app.features.settings.profile

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.errors.ErrorReporter
import app.helpers.ActivityNavigator
import app.helpers.ErrorType
import app.helpers.PreferencesHelper
import app.helpers.createCallback
import app.helpers.createSuccessCallback
import userdata.UserDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import org.joda.time.DateTime
import userprofile.UserProfile
import sa.e_2
import profilecontract.ProfileHolder
import auth.AuthRepository

class ProfilePresenter(
    profileContract: ProfileHolder,
    private val userDataUseCase: UserDataUseCase,
    private val navigatorHelper: ActivityNavigator,
    private val sharedPreferences: PreferencesHelper,
    private val authRepository: AuthRepository
) : EuskoTrenBasePresenter<ProfileHolder>(profileContract) {

    private var datePicker: DateTime = DateTime()

    fun deleteAccount() {
        view?.setLoadingVisible(true)
        userDataUseCase.deleteAccount(
            createCallback(
                onSuccess = {
                    authRepository.deleteAccount(
                        createSuccessCallback(
                            onSuccess = {
                                view?.setLoadingVisible(false)
                                view?.hideLoading()
                                navigatorHelper.openLogin()
                            }
                        )
                    )
                },
                onFail = { code, message, throwable ->
                    view?.setLoadingVisible(false)
                    view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
                }
            )
        )
    }

    fun onInfoRequested() {
        view?.showInfo()
    }

    fun openSettingsScreen(customLoginResult: ActivityResultLauncher<Intent>?){
        navigatorHelper.openCompleteAccount(customLoginResult)
    }

    fun showConfirmDialog(title: String, text: String, buttonCancel: String, buttonOk: String, deleteAccountResult: ActivityResultLauncher<Intent>){
        navigatorHelper.openGeneralPopUp(title, text, buttonCancel, buttonOk, deleteAccountResult)
    }

    fun loadUserProfile() {
        val onSuccess: (UserRequestDTO?) -> Unit = { dto ->
            dto?.let { userData ->
                val userProfile = UserProfile.fromDto(userData)
                view?.showProfile(userProfile)
            } ?: onHideLoading()
        }

        userDataUseCase.loadUserData(
            createCallback(onSuccess = onSuccess, onFail = { _, _, _ -> })
        )
    }

    fun showDatePicker() {
        view?.showDatePicker(datePicker)
    }

    fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        datePicker = datePicker
            .year().setCopy(year)
            .monthOfYear().setCopy(month)
            .dayOfMonth().setCopy(dayOfMonth)
        view?.showSelectedDate(datePicker)
    }

    fun refreshView(){
        view?.refreshView()
    }

    fun saveProfile(userProfile: UserProfile) {
        val userData = userProfile.toRequestDto()
        view?.setLoadingVisible(true)

        userDataUseCase.saveUserData(userData, object : ErrorReporter<UserRequestDTO?>() {
            override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                super.reportError(code, message, throwable)
                view?.setLoadingVisible(false)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable, ErrorType.FAIL_SEND_DATA.toString())
            }

            override fun handle(data: UserRequestDTO?) {
                super.handle(data)
                val jsonProfile = e_2().q(userData)
                sharedPreferences.writeString("KEY_PROFILE_PREF", jsonProfile)

                view?.setLoadingVisible(false)
                view?.onProfileSaved()
            }
        })
    }

    override fun onStart() {
        loadUserProfile()
    }

    private fun onHideLoading() {
        view?.hideLoading()
    }
}
