/*
 * Lets the incidence-report presenter drive its form without knowing the view. Through it the
 * presenter fills and unfocuses fields, shows the chosen TypeIncidence, asks for the user's
 * location, and ends by sharing and closing.
 */
package contracts

import app.ui.ScreenView
import incidences.TypeIncidence

/** The incidence report form, as its presenter drives it. */
interface TakeCareOfTransportFormContract : ScreenView {
    fun clearStationFocus()
    fun clearNumberFocus()
    fun clearDescriptionFocus()
    fun setStationName(stationName: String)
    fun setNumber(num: String)
    fun setName(name: String)
    fun showComments()
    fun showIncidenceType(typeIncidence: TypeIncidence)
    fun requestLocation()
    fun shareAndFinish()
}
