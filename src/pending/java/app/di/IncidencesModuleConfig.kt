package app.di

import eus.euskotren.app.features.incidences.IncidencesFragmentPresenter
import eus.euskotren.app.features.incidences.helpImprove.HelpImprovePresenter
import eus.euskotren.app.features.incidences.selectTransportMode.SelectTransportModePresenter
import eus.euskotren.app.features.incidences.takeCareOfTransport.TakeCareOfTransportPresenter
import eus.euskotren.app.features.incidences.takeCareOfTransport.form.TakeCareOfTransportFormPresenter
import app.helpers.ActivityNavigator
import helpimprove.HelpImproveModel
import app.incidences.IncidencesView
import interactor.IncidencesInteractor
import org.koin.core.module.Module
import app.repository.IssuesRepository
import takecare.TakeCareOfTransportContract
import app.stations.view.StationsView
import transportmode.SelectTransportModel

/**
 * Koin declarations of the incidences feature.
 */
object IncidencesModuleConfig : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.single {
            IssuesRepository(
                issuesService = get()
            )
        }

        module.single {
            IncidencesInteractor(
                issuesRepo = get()
            )
        }

        module.factory { (view: IncidencesView) ->
            IncidencesFragmentPresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                userDataUseCase = get(),
                commonRepository = get(),
                authRepository = get()
            )
        }

        module.factory { (view: SelectTransportModel) ->
            SelectTransportModePresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity())
            )
        }

        module.factory { (view: TakeCareOfTransportContract) ->
            TakeCareOfTransportPresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity())
            )
        }

        module.factory { (view: StationsView) ->
            TakeCareOfTransportFormPresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                basicDataUseCase = get(),
                incidencesInteractor = get(),
                authRepo = get()
            )
        }

        module.factory { (view: HelpImproveModel) ->
            HelpImprovePresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                basicDataUseCase = get(),
                incidencesInteractor = get(),
                authRepo = get()
            )
        }
    }
}
