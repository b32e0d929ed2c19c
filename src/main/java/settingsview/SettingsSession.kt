package settingsview

import app.ui.ScreenView

/** The settings tab as its presenter sees it: who is signed in (null: nobody). */
interface SettingsSession : ScreenView {
    fun showSession(email: String?)
}
