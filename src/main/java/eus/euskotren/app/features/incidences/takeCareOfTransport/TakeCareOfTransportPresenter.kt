/*
 * Forwards a picked incidence type to the report form. When that form returns RESULT_OK for
 * REQUEST_TRANSPORT_ACTION, it tells the view to close with success; any other request code or
 * result is ignored.
 */
package eus.euskotren.app.features.incidences.takeCareOfTransport

import android.app.Activity
import android.content.Intent
import takecare.TakeCareOfTransportContract
import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.TransportMode
import incidences.TypeIncidence

class TakeCareOfTransportPresenter(takeCareOfTransportContract: TakeCareOfTransportContract,
                          private val navigator: ActivityNavigator) : EuskoTrenBasePresenter<TakeCareOfTransportContract>(takeCareOfTransportContract) {

    override fun onViewReady() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if(requestCode == ActivityNavigator.REQUEST_TRANSPORT_ACTION && resultCode == Activity.RESULT_OK)
            view?.finishWithResult()
    }

    fun onTypeSelected(typeIncidence: TypeIncidence) {
        // The mode is read from the view's argument bundle under the same key the activity reads.
        // It falls back to the current mode when the view, the bundle or the value is missing.
        navigator.openIncidenceForm(typeIncidence, view?.getArgsBundle()?.getSerializable("TRANSPORT_MODE_SELECTED") as TransportMode? ?: AppSettings.currentMode())
    }
}
