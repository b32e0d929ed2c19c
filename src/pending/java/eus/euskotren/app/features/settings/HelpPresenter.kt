package eus.euskotren.app.features.settings

import eus.euskotren.app.EuskoTrenBasePresenter
import ib.HelpContract

class HelpPresenter(
    helpContract: HelpContract
) : EuskoTrenBasePresenter<HelpContract>(helpContract) {

    override fun loadData() {
        view?.loadHelpPage()
    }
}
