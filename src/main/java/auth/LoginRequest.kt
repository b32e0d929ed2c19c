package auth

import app.ui.ScreenView

/** The login screen as its presenter sees it. */
interface LoginRequest : ScreenView {
    fun onLoginError(exception: Throwable)
    fun onLoadFailed()
}
