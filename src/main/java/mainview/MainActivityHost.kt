package mainview

import app.ui.ScreenView

/** The main screen: its tabs, the notices icon, the issues badge and the update snackbar. */
interface MainActivityHost : ScreenView {
    fun hideAdvicesItem()
    fun setAdvicesIconOn()
    fun setAdvicesIconOff()
    fun setIssuesBadge(showBadge: Boolean)
    fun showTabConnectionError()
    fun showFlexibleUpdateSnackbar()
}
