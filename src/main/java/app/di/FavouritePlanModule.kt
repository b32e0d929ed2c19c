package app.di

import app.basicdata.BasicDataUseCase
import app.saved.data.FavouritePlanSavedRepository
import app.saved.domain.FavouritePlanSavedUseCase
import app.helpers.ActivityNavigator
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FavouritePlanModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.defineModule()
    }

    fun Module.defineModule() {
        single<FavouritePlanSavedRepository>(definition = FavouritePlanStoreProvider)
        single<FavouritePlanSavedUseCase>(definition = FavouritePlanRepositoryProvider)
    }

    private object FavouritePlanStoreProvider : Function2<Scope, DefinitionParameters, FavouritePlanSavedRepository> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): FavouritePlanSavedRepository =
            FavouritePlanSavedRepository()
    }

    private object FavouritePlanRepositoryProvider : Function2<Scope, DefinitionParameters, FavouritePlanSavedUseCase> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): FavouritePlanSavedUseCase =
            FavouritePlanSavedUseCase(scope.get<FavouritePlanSavedRepository>(), scope.get<BasicDataUseCase>())
    }

}
