package eus.euskotren.app.features.incidences

import android.app.Activity
import android.content.Intent
import contracts.TypeIncidenceSelector
import eus.euskotren.app.EuskoTrenBasePresenter
import types.TypeIncidence
import utils.NavigatorHelper

class TakeCareOfPresenter(takeCareOfTransportContract: TypeIncidenceSelector,
                          private val navigator: NavigatorHelper) : EuskoTrenBasePresenter<TypeIncidenceSelector>(takeCareOfTransportContract) {

    override fun onInit() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if(requestCode == NavigatorHelper.incidenceRequestCode() && resultCode == Activity.RESULT_OK)
            view?.onIncidenceReported()
    }

    fun onTypeSelected(typeIncidence: TypeIncidence) {
        navigator.openIncidence(typeIncidence)
    }
}
