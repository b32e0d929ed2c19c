/*
 * Registers the lines, station map, line stations and bus presenters as Koin factories, each built
 * fresh from the view or model passed as the first parameter.
 */
package app.di

import busLines.BusLinesContract
import eus.euskotren.app.features.bus.BusLinesPresenter
import eus.euskotren.app.features.lines.lineStations.LineStationsTabsPresenter
import eus.euskotren.app.features.lines.linesTab.LinesTabPresenter
import eus.euskotren.app.features.lines.stationMap.StationMapPresenter
import app.helpers.ActivityNavigator
import app.lines.LinesView
import linetabs.LineStationsModel
import org.koin.core.module.Module
import app.linemap.StationMapView

/**
 * Koin declarations of the lines and bus screens.
 */
object LinesModuleConfig : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // The navigator wraps the host activity of the view given at resolution time.
        module.factory { (view: LinesView) ->
            LinesTabPresenter(contract = view, navigatorHelper = ActivityNavigator(view.getHostActivity()), basicDataUseCase = get())
        }
        module.factory { (view: StationMapView) ->
            StationMapPresenter(listContract = view, navigatorHelper = ActivityNavigator(view.getHostActivity()), basicDataUseCase = get(), schedulesUseCase = get())
        }
        // Unlike its neighbours, this presenter gets no navigator, only the model and a use case.
        module.factory { (model: LineStationsModel) -> LineStationsTabsPresenter(lineStationsTabsContract = model, basicDataUseCase = get()) }
        // Needs no container lookups; the contract alone supplies both itself and the navigator's
        // activity.
        module.factory { (contract: BusLinesContract) ->
            BusLinesPresenter(contract = contract,
                navigatorHelper = ActivityNavigator(contract.getHostActivity()))
        }
    }
}
