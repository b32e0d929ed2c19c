/*
 * Fills the pop-up activity's presenter slot and does nothing when the view is ready.
 */
package eus.euskotren.app.features.popup

import popup.PopUpHolder
import eus.euskotren.app.EuskoTrenBasePresenter

class GeneralPopUpPresenter(contract: PopUpHolder): EuskoTrenBasePresenter<PopUpHolder>(contract) {

    override fun onViewReady() {

    }

}
