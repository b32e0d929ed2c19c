package eus.euskotren.app.features.incidences.selectTransportMode

import contracts.SelectTransportModel
import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import helpers.TransportType

class SelectTransportModePresenter(
    selectTransportModeContract: SelectTransportModel,
    private val navigatorHelper: ActivityNavigator
): EuskoTrenBasePresenter<SelectTransportModel>(selectTransportModeContract) {

    override fun onViewReady() {
    }

    fun onTransportSelected(typeTransport: TransportType) {
        navigatorHelper.openTakeCareOfTransport(typeTransport)
    }
}
