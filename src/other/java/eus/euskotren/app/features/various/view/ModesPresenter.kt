/*
 * Handles a mode choice from ModesActivity: each of the four select methods passes its StationArgs
 * value to one shared routine that stores it, applies it to the theme and then navigates home.
 */
package eus.euskotren.app.features.various.view

import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.helpers.StationArgs
import eus.euskotren.app.helpers.ThemeHelper
import sb.ModesContract
import tb.NavigatorHelper
import tb.SharedPreferenceHelper

class ModesPresenter(
    modesContract: ModesContract,
    private val navigatorHelper: NavigatorHelper,
    private val sharedPreferences: SharedPreferenceHelper
) : EuskoTrenBasePresenter<ModesContract>(modesContract) {

    /**
     * Holds no resources, so there is nothing to release on detach.
     */
    override fun onDetach() {}

    /**
     * The preference is written and the theme mode set before navigateHome, so both are done
     * before the home screen is opened.
     */
    private fun manageModeSelected(modeSelected: StationArgs){
        val modePref = ModesActivity.getModeKey()
        // The stored value comes from the mode's getPreferenceValue, under the key defined in
        // ModesActivity, so a later choice overwrites an earlier one.
        sharedPreferences.putString(
            key = modePref,
            value = modeSelected.getPreferenceValue()
        )
        ThemeHelper.setMode(mode = modeSelected)
        navigatorHelper.navigateHome()
    }

    fun selectBilbaoTram() {
        manageModeSelected(modeSelected = StationArgs.BILBAO_TRAM)
    }

    fun selectRailway() {
        manageModeSelected(modeSelected = StationArgs.RAIL_WAY)
    }

    fun selectVitoTram() {
        manageModeSelected(modeSelected = StationArgs.VITO_TRAM)
    }

    fun selectFuniReineta() {
        manageModeSelected(modeSelected = StationArgs.FUNI_REINETA)
    }

}
