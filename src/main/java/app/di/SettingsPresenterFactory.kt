/*
 * Koin definition that builds a SettingsPresenter from three parts: the SettingsSession given as
 * the first injection parameter, the container's AuthRepository, and an ActivityNavigator created
 * from the session's host activity on each call.
 */
package app.di

import auth.AuthRepository
import eus.euskotren.app.features.settings.SettingsPresenter
import app.helpers.ActivityNavigator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import settingsview.SettingsSession

object SettingsPresenterFactory: Function2<Scope, DefinitionParameters, SettingsPresenter> {
    override fun invoke(scope: Scope, params: DefinitionParameters): SettingsPresenter {
        val session = params.component1<SettingsSession>()
        val authRepository = scope.get<AuthRepository>()
        val activityNavigator = ActivityNavigator(session.getHostActivity())
        return SettingsPresenter(session, authRepository, activityNavigator)
    }
}
