/*
 * Supplies data for the account completion screen. When the view is ready, it looks up the current
 * Firebase user and hands the view a DTO carrying that user's uid and email. Saving shows loading
 * while the user data use case stores the completed DTO. It also relays the current Firebase user
 * to callers and opens the policy screen on skip.
 */
package eus.euskotren.app.features.login.completeAccount

import contract.CompleteAccountModel
import userdata.UserDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.firebase.auth.FirebaseUser
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import app.helpers.ActivityNavigator
import app.helpers.createCallback
import app.errors.DataCallback
import auth.AuthRepository

class CompleteAccountPresenter(
    contract: CompleteAccountModel,
    private val authRepository: AuthRepository,
    private val userDataUseCase: UserDataUseCase,
    private val navigator: ActivityNavigator,
) :
    EuskoTrenBasePresenter<CompleteAccountModel>(contract) {
    override fun onViewReady() {
        authRepository.getCurrentUser(
            callback = createCallback(
                onSuccess = { user ->
                    view?.setUserRequest(UserRequestDTO(user?.uid, user?.email))
                },
                onError = { _, _, _ -> }
            )
        )
    }

    fun saveUserData(userRequestDTO: UserRequestDTO) {
        view?.setLoadingVisible(true)
        userDataUseCase.saveUser(
            user = userRequestDTO,
            callback = createCallback(
                onSuccess = { dto ->
                    view?.setLoadingVisible(false)
                    view?.onRegistrationComplete(dto)
                },
                onError = { _, msg, throwable ->
                    view?.setLoadingVisible(false)
                    view?.showError(msg, ViewDelegateV4.TypeError.ERROR_OK, throwable)
                }
            )
        )
    }

    fun fetchFirebaseUser(callback: DataCallback<in FirebaseUser>) {
        authRepository.getCurrentUser(
            callback = createCallback(onSuccess = { user ->
                user?.let {
                    callback.handle(it)
                }
            })
        )
    }

    fun skipCompletion() {
        navigator.openPolicy()
    }
}
