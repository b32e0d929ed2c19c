/*
 * Turns a transport mode chosen on the view into navigation by calling
 * ActivityNavigator.openTakeCareOfTransport. It keeps the view contract through
 * EuskoTrenBasePresenter.
 */
package eus.euskotren.app.features.incidences.selectTransportMode

import contracts.SelectTransportModel
import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.helpers.TransportMode

class SelectTransportModePresenter(
    selectTransportModeContract: SelectTransportModel,
    private val navigatorHelper: ActivityNavigator
): EuskoTrenBasePresenter<SelectTransportModel>(selectTransportModeContract) {

    /**
     * No setup is needed when the view is ready; all work starts from onTransportSelected.
     */
    override fun onViewReady() {
    }

    fun onTransportSelected(typeTransport: TransportMode) {
        navigatorHelper.openTakeCareOfTransport(typeTransport)
    }
}
