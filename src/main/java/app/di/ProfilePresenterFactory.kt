/*
 * Koin definition that builds a ProfilePresenter from the ProfileHolder passed as the first
 * injection parameter. UserDataUseCase and AuthRepository come from the container. The
 * ActivityNavigator and PreferencesHelper are created anew from the holder's host activity on
 * every call.
 */
package app.di

import auth.AuthRepository
import eus.euskotren.app.features.settings.profile.ProfilePresenter
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.profile.ProfileHolder
import userdata.UserDataUseCase

object ProfilePresenterFactory : Function2<Scope, DefinitionParameters, ProfilePresenter> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ProfilePresenter {
        val profileHost = params.component1<ProfileHolder>()
        val userDataUseCase = scope.get<UserDataUseCase>()
        val activityNavigator = ActivityNavigator(profileHost.getHostActivity())
        val preferences = PreferencesHelper(profileHost.getHostActivity())
        val authRepository = scope.get<AuthRepository>()
        return ProfilePresenter(profileHost, userDataUseCase, activityNavigator, preferences, authRepository)
    }
}
