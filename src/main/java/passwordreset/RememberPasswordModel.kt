package passwordreset

import app.ui.ScreenView

/** The remember-password screen as its presenter sees it. */
interface RememberPasswordModel : ScreenView {
    fun onPasswordReset(message: String)
}
