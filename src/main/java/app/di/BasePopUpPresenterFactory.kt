/*
 * Koin definition that builds a BasePopUpPresenter on each request from the BasePopUpContract view
 * passed as the first injection parameter. The navigation and preference helpers are created fresh
 * from that view's host activity, while UserDataUseCase comes from the container.
 */
package app.di

import popup.BasePopUpContract
import eus.euskotren.app.features.various.view.basePopUp.BasePopUpPresenter
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import userdata.UserDataUseCase

object BasePopUpPresenterFactory : Function2<Scope, DefinitionParameters, BasePopUpPresenter> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): BasePopUpPresenter {
        val view: BasePopUpContract = params.component1()
        val activityNavigator = ActivityNavigator(view.getHostActivity())
        val preferences = PreferencesHelper(view.getHostActivity())
        return BasePopUpPresenter(view, activityNavigator, preferences, scope.get<UserDataUseCase>())
    }
}
