/*
 * Koin definition that builds a PushConfigPresenter from the NotificationsView given as the first
 * injection parameter and the BasicDataUseCase resolved from the container. The explicit variable
 * types tell the generic calls what to fetch.
 */
package app.di

import app.basicdata.BasicDataUseCase
import eus.euskotren.app.features.push.PushConfigPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import notifications.ui.NotificationsView

object PushConfigPresenterFactory : Function2<Scope, DefinitionParameters, PushConfigPresenter> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): PushConfigPresenter {
        val view: NotificationsView = params.component1()
        val basicDataUseCase: BasicDataUseCase = scope.get()
        return PushConfigPresenter(view, basicDataUseCase)
    }
}
