package contract

import app.ui.ScreenView
import eus.euskotren.app.features.user.data.model.UserRequestDTO

/** The complete-account screen as its presenter sees it. */
interface CompleteAccountModel : ScreenView {
    fun setUserRequest(userRequestDTO: UserRequestDTO)
    fun onRegistrationComplete(dto: UserRequestDTO?)
}
