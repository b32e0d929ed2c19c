/*
 * Builds a complete-account presenter from a view passed at resolution time; the view serves as
 * contract and, through its host activity, backs a new navigator.
 */
package app.di

import contract.CompleteAccountModel
import eus.euskotren.app.features.login.completeAccount.CompleteAccountPresenter
import app.helpers.ActivityNavigator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds a [CompleteAccountPresenter]; the first parameter is its view.
 */
object CompleteAccountPresenterDefinition :
    Function2<Scope, DefinitionParameters, CompleteAccountPresenter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CompleteAccountPresenter {
        // The caller must pass the view as the first parameter, or resolution fails.
        val contract = parameters.component1<CompleteAccountModel>()
        return CompleteAccountPresenter(
            contract = contract,
            authRepository = scope.get(),
            userDataUseCase = scope.get(),
            navigator = ActivityNavigator(contract.getHostActivity())
        )
    }
}
