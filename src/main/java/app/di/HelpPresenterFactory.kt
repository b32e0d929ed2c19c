/*
 * Koin definition that builds a HelpPresenter from the HelpContent passed as the first injection
 * parameter; it takes nothing from the scope.
 */
package app.di

import eus.euskotren.app.features.settings.help.HelpPresenter
import helpview.HelpContent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HelpPresenterFactory: Function2<Scope, DefinitionParameters, HelpPresenter> {
    override fun invoke(scope: Scope, params: DefinitionParameters): HelpPresenter {
        val helpViewData = params.component1<HelpContent>()
        return HelpPresenter(helpViewData)
    }
}
