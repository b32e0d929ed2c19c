/*
 * Loads basic transit data and converts it into map data for the transport type the current theme
 * selects, then hands the result to the attached view. It also forwards a tapped station to
 * navigation.
 */
package eus.euskotren.app.features.lines.stationMap

import ab.StationsListContract
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.helpers.StationArgs
import eus.euskotren.app.helpers.ThemeHelper
import oa.BasicDataUseCase
import pa.Station
import tb.NavigatorHelper
import xa.StationMapBuilder

class StationsMapPresenter(
    listContract: StationsListContract,
    private val navigatorHelper: NavigatorHelper,
    private val basicDataUseCase: BasicDataUseCase,
) : EuskoTrenBasePresenter<StationsListContract>(listContract) {

    override fun loadData() {
        // Each theme type has its own StationMapBuilder method; for example, BILBAO_TRAM builds
        // its map with bilbaoTram.
        basicDataUseCase.load { data ->
            val mappedData = when (ThemeHelper.instance.currentType()) {
                StationArgs.RAIL_WAY -> StationMapBuilder.rail(data)
                StationArgs.BILBAO_TRAM -> StationMapBuilder.bilbaoTram(data)
                StationArgs.VITO_TRAM -> StationMapBuilder.vitoTram(data)
                StationArgs.FUNI_REINETA -> StationMapBuilder.funiculars(data)
            }
            // The view is nullable, so a result that arrives after the view has detached is
            // dropped.
            view?.showMap(mappedData)
        }
    }

    fun openStopDetail(stopDetail: Station) {
        navigatorHelper.navigateToStop(stopDetail)
    }
}
