/*
 * Builds a register presenter from the view passed as the first parameter, adding one scoped
 * dependency and a navigator on the view's host activity.
 */
package app.di

import eus.euskotren.app.features.login.register.RegisterPresenter
import app.helpers.ActivityNavigator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.register.RegisterView

/**
 * Builds a [RegisterPresenter]; the first parameter is its view.
 */
object RegisterPresenterDefinition : Function2<Scope, DefinitionParameters, RegisterPresenter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RegisterPresenter {
        val view = parameters.component1<RegisterView>()
        // The arguments are positional, so their order must follow the constructor's.
        return RegisterPresenter(
            view,
            scope.get(),
            ActivityNavigator(view.getHostActivity())
        )
    }
}
