package takecare

import app.ui.ScreenView

/** The incidence-type grid: it closes with success once the report is sent. */
interface TakeCareOfTransportContract : ScreenView {
    /**
     * Closes the screen, reporting success to the screen that opened it.
     */
    fun finishWithResult()
}
