/*
 * Sends a password-reset request through UserDataUseCase and routes the outcome to the view.
 * Success hides loading and passes the returned text to onPasswordReset; failure hides loading and
 * calls showError.
 */
package eus.euskotren.app.features.login.rememberPassword

import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.ResetPasswordDTO
import app.helpers.createCallback
import passwordreset.RememberPasswordModel
import userdata.UserDataUseCase

class RememberPasswordPresenter(contract: RememberPasswordModel,
                                private val userDataUseCase: UserDataUseCase) : EuskoTrenBasePresenter<RememberPasswordModel>(contract) {

    override fun onViewReady() {
    }

    fun resetPassword(resetPasswordDTO: ResetPasswordDTO) {
        view?.setLoadingVisible(true)
        // The request is only issued when the view has a host activity.
        view?.getHostActivity()?.let {
            userDataUseCase.requestPasswordReset(resetPasswordDTO,
                createCallback({
                    view?.setLoadingVisible(false)
                    // Here `it` is the success callback's String result, not the outer activity,
                    // because the inner lambda's parameter shadows it.
                    view?.onPasswordReset(it)
                }, { _, message, error ->
                    view?.setLoadingVisible(false)
                    view?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, error)
                })
            )
        }
    }
}
