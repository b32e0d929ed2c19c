/*
 * Wires the saved favourite plans feature into Koin as a single repository, a single use case
 * built on that repository and BasicDataUseCase, and a presenter made per request. The presenter
 * factory takes the SavedFavouritesView as its first parameter, builds an ActivityNavigator from
 * the view's host activity and pulls the shared use case. Every presenter therefore sees the same
 * repository instance.
 */
package app.di

import app.basicdata.BasicDataUseCase
import eus.euskotren.app.features.saved.FavouritePlanSavedListPresenter
import app.saved.data.FavouritePlanSavedRepository
import app.saved.domain.FavouritePlanSavedUseCase
import app.helpers.ActivityNavigator
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import saved.ui.SavedFavouritesView

object FavouritePlanModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.defineModule()
    }

    fun Module.defineModule() {
        // Singles give one instance per Koin container, created on first request and reused
        // afterwards.
        single<FavouritePlanSavedRepository>(definition = FavouritePlanSavedRepositoryFactory)
        single<FavouritePlanSavedUseCase>(definition = FavouritePlanSavedUseCaseFactory)
        factory<FavouritePlanSavedListPresenter>(definition = FavouritePlanSavedListPresenterFactory)
    }

    private object FavouritePlanSavedRepositoryFactory : Function2<Scope, DefinitionParameters, FavouritePlanSavedRepository> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): FavouritePlanSavedRepository =
            FavouritePlanSavedRepository()
    }

    private object FavouritePlanSavedUseCaseFactory : Function2<Scope, DefinitionParameters, FavouritePlanSavedUseCase> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): FavouritePlanSavedUseCase =
            FavouritePlanSavedUseCase(scope.get<FavouritePlanSavedRepository>(), scope.get<BasicDataUseCase>())
    }

    private object FavouritePlanSavedListPresenterFactory: Function2<Scope, DefinitionParameters, FavouritePlanSavedListPresenter> {
        override fun invoke(scope: Scope, params: DefinitionParameters): FavouritePlanSavedListPresenter {
            val view = params.component1<SavedFavouritesView>()
            // Built per presenter from the view's own activity, not shared through the container.
            val activityNavigator = ActivityNavigator(view.getHostActivity())
            val favouritePlanSavedUseCase = scope.get<FavouritePlanSavedUseCase>()
            return FavouritePlanSavedListPresenter(view, activityNavigator, favouritePlanSavedUseCase)
        }
    }
}
