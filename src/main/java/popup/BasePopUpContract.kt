package popup

import app.ui.ScreenView

/** A popup whose content its subclass fills in. */
interface BasePopUpContract : ScreenView {
    fun showContent()
}
