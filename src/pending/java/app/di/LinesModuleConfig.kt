package app.di

import bus.BusLinesContract
import eus.euskotren.app.features.bus.BusLinesPresenter
import eus.euskotren.app.features.lines.lineStations.LineStationsTabsPresenter
import eus.euskotren.app.features.lines.linesTab.LinesTabPresenter
import eus.euskotren.app.features.lines.stationMap.StationMapPresenter
import app.helpers.ActivityNavigator
import app.lines.LinesView
import linestations.LineStationsModel
import org.koin.core.module.Module
import app.linemap.StationMapListener

/**
 * Koin declarations of the lines and bus screens.
 */
object LinesModuleConfig : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.factory { (view: LinesView) ->
            LinesTabPresenter(view = view, navigator = ActivityNavigator(view.getHostActivity()), basicUseCase = get())
        }
        module.factory { (view: StationMapListener) ->
            StationMapPresenter(view = view, navigator = ActivityNavigator(view.getHostActivity()), basicUseCase = get(), intermediateStopsLoader = get())
        }
        module.factory { (model: LineStationsModel) -> LineStationsTabsPresenter(model = model, basicUseCase = get()) }
        module.factory { (contract: BusLinesContract) ->
            BusLinesPresenter(contract = contract,
                navigator = ActivityNavigator(contract.getHostActivity()))
        }
    }
}
