/*
 * Saves the mode chosen on the mode screen and then opens the main screen. Each public select
 * method maps to one `TransportMode` and passes it through `selectMode`. That method writes the
 * mode's code to preferences, updates `TransportModesDefaults` and then navigates. `onViewReady`
 * does nothing because the screen has no data to load.
 */
package eus.euskotren.app.features.various.view.mode

import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import app.helpers.TransportMode
import app.helpers.AppSettings.TransportModesDefaults
import modes.ModesContract

/**
 * Presents the [ModesContract]
 */
class ModesPresenter(
    modesContract: ModesContract,
    private val navigatorHelper: ActivityNavigator,
    private val sharedPreferences: PreferencesHelper
) : EuskoTrenBasePresenter<ModesContract>(modesContract) {
    // Default public methods
    override fun onViewReady() {
        // Nothing to do here
    }

    // Private selection method
    private fun selectMode(mode: TransportMode) {
        // The int code is persisted so the choice outlives the process, while
        // `TransportModesDefaults` updates the running app.
        sharedPreferences.writeInt("KEY_MODE_PREF", mode.code)
        TransportModesDefaults.setMode(mode)

        // Navigation comes last, so both stores are updated before the main screen opens.
        navigatorHelper.openMain()
    }

    //region Public selections
    fun selectRailWay() {
        selectMode(TransportMode.RAIL_WAY)
    }

    fun selectVitoTram() {
        selectMode(TransportMode.VITO_TRAM)
    }

    fun selectAllModes() {
        selectMode(TransportMode.ALL_MODES_WAY)
    }

    fun selectBilbaoTram() {
        selectMode(TransportMode.BILBAO_TRAM)
    }

    fun selectBus() {
        selectMode(TransportMode.BUS)
    }

    fun selectFuniReineta() {
        selectMode(TransportMode.FUNI_REINETA)
    }
    //endregion
}
