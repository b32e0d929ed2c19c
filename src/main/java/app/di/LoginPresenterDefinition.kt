/*
 * Builds a login presenter from the login view passed as the first parameter.
 */
package app.di

import auth.LoginRequest
import eus.euskotren.app.features.login.LoginPresenter
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds a [LoginPresenter]; the first parameter is the login view.
 */
object LoginPresenterDefinition : Function2<Scope, DefinitionParameters, LoginPresenter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginPresenter {
        val view = parameters.component1<LoginRequest>()
        // The arguments are positional, so their order must match the constructor; both scope
        // lookups resolve by the parameter types in those positions.
        return LoginPresenter(
            view,
            scope.get(),
            scope.get(),
            PreferencesHelper(view.getHostActivity()),
            ActivityNavigator(view.getHostActivity())
        )
    }
}
