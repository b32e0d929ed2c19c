package helpview

import app.ui.ScreenView

/** The help screen as its presenter sees it. */
interface HelpContent : ScreenView {
    fun loadHelpPage()
}
