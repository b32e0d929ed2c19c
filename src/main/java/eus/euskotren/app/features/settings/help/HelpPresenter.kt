/*
 * Tells the attached help view to load its help page once the view is ready.
 */
package eus.euskotren.app.features.settings.help

import eus.euskotren.app.EuskoTrenBasePresenter
import helpview.HelpContent

class HelpPresenter(
    helpContract: HelpContent
) : EuskoTrenBasePresenter<HelpContent>(helpContract) {

    override fun onViewReady() {
        // Skipped when view is null.
        view?.loadHelpPage()
    }
}
