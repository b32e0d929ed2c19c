/*
 * Opens a tapped route link through the navigator, picking the URL for the app's current language;
 * onStart does nothing because there is no data to load.
 */
package eus.euskotren.app.features.stations.stationDetail.selectGreenRoute

import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.basicDataControl.data.model.RouteLink
import greenroutes.SelectGreenRouteContract
import app.helpers.ActivityNavigator
import app.helpers.LanguageManager

class SelectGreenRoutePresenter(
    contract: SelectGreenRouteContract,
    private val navigatorHelper: ActivityNavigator
) : EuskoTrenBasePresenter<SelectGreenRouteContract>(contract) {

    override fun onStart() {
    }

    fun openRoute(route: RouteLink) {
        navigatorHelper.openWebUrl(route.getLinkByLang(LanguageManager.getCurrentLanguage()))
    }
}
