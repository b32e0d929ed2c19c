/*
 * Registers the incidences feature in a Koin module: one shared repository and interactor, plus
 * presenters built fresh on each request from the view passed in, each with a navigator on that
 * view's host activity.
 */
package app.di

import eus.euskotren.app.features.incidences.IncidencesFragmentPresenter
import eus.euskotren.app.features.incidences.helpImprove.HelpImprovePresenter
import eus.euskotren.app.features.incidences.selectTransportMode.SelectTransportModePresenter
import eus.euskotren.app.features.incidences.takeCareOfTransport.TakeCareOfTransportPresenter
import eus.euskotren.app.features.incidences.takeCareOfTransport.form.TakeCareOfTransportFormPresenter
import app.helpers.ActivityNavigator
import contracts.HelpImproveModel
import app.incidences.IncidencesView
import interactor.IncidencesInteractor
import org.koin.core.module.Module
import app.repository.IssuesRepository
import takecare.TakeCareOfTransportContract
import contracts.TakeCareOfTransportFormContract
import contracts.SelectTransportModel

/**
 * Koin declarations of the incidences feature.
 */
object IncidencesModuleConfig : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // As a single, it is created once per container and reused, so every consumer shares the
        // same repository.
        module.single {
            IssuesRepository(
                issuesService = get()
            )
        }

        // Also a single, so it keeps the repository instance it received when first created.
        module.single {
            IncidencesInteractor(
                issuesRepo = get()
            )
        }

        // A factory with a destructured parameter: each resolution needs the view passed as the
        // first parameter and yields a new presenter.
        module.factory { (view: IncidencesView) ->
            IncidencesFragmentPresenter(
                contract = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                userDataUseCase = get(),
                commonRepository = get(),
                authRepository = get()
            )
        }

        // Needs only the view and a navigator; nothing is resolved from the container.
        module.factory { (view: SelectTransportModel) ->
            SelectTransportModePresenter(
                selectTransportModeContract = view,
                navigatorHelper = ActivityNavigator(view.getHostActivity())
            )
        }

        // Same shape as the transport-mode presenter: the view plus a navigator, with no container
        // lookups.
        module.factory { (view: TakeCareOfTransportContract) ->
            TakeCareOfTransportPresenter(
                takeCareOfTransportContract = view,
                navigator = ActivityNavigator(view.getHostActivity())
            )
        }

        // The use cases and the auth repository are resolved from the container by constructor
        // parameter type.
        module.factory { (view: TakeCareOfTransportFormContract) ->
            TakeCareOfTransportFormPresenter(
                takeCareOfTransportFormContract = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                basicDataUseCase = get(),
                incidenceDataUseCase = get(),
                authRepository = get()
            )
        }

        // Resolves the same kinds of dependencies as the form presenter, for the help-improve
        // view.
        module.factory { (view: HelpImproveModel) ->
            HelpImprovePresenter(
                helpImproveContract = view,
                navigatorHelper = ActivityNavigator(view.getHostActivity()),
                basicDataUseCase = get(),
                incidencesDataUseCase = get(),
                authRepository = get()
            )
        }
    }
}
