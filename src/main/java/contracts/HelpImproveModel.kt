package contracts

import app.ui.ScreenView
import org.joda.time.DateTime

/** The help-improve form, as its presenter drives it. */
interface HelpImproveModel : ScreenView {
    fun showDatePicker(dateTime: DateTime)
    fun showTimePicker(dateTime: DateTime)
    fun showDateTime(dateTime: DateTime)
    fun showOrigin(origin: String)
    fun showDestination(destination: String)
    fun onSendSuccess()
}
