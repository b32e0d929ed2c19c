/*
 * Builds a remember-password presenter from the model passed as the first parameter and one
 * dependency resolved from the scope by its constructor parameter type.
 */
package app.di

import eus.euskotren.app.features.login.rememberPassword.RememberPasswordPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import passwordreset.RememberPasswordModel

/**
 * Builds a [RememberPasswordPresenter]; the first parameter is its view.
 */
object RememberPasswordPresenterDefinition :
    Function2<Scope, DefinitionParameters, RememberPasswordPresenter> {
    /**
     * No navigator is created here.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RememberPasswordPresenter =
        RememberPasswordPresenter(parameters.component1<RememberPasswordModel>(), scope.get())
}
