/*
 * Registers the main screen's dependencies with Koin: presenters for the main screen, general
 * pop-ups and notices as factories, and LocationTracker as a single. The main presenter factory
 * reads the MainActivityHost from the first parameter, builds navigation and preference helpers
 * from its host activity and pulls five collaborators from the container. The pop-up and notice
 * presenters take their holder as the first parameter, and only the notice presenter also needs
 * BasicDataUseCase.
 */
package app.di

import app.basicdata.BasicDataUseCase
import app.repository.CommonRepository
import eus.euskotren.app.features.main.MainPresenter
import eus.euskotren.app.features.notice.NoticePresenter
import eus.euskotren.app.features.popup.GeneralPopUpPresenter
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import com.google.android.play.core.appupdate.AppUpdateManager
import eus.euskotren.app.features.update.data.UpdateService
import unnamed.LocationTracker
import mainview.MainActivityHost
import app.notices.NoticeHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import popup.PopUpHolder
import userdata.UserDataUseCase

object MainModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.defineModule()
    }

    fun Module.defineModule() {
        factory<MainPresenter>(definition = MainPresenterFactory)
        single<LocationTracker>(definition = LocationTrackerFactory)
        factory<GeneralPopUpPresenter>(definition = GeneralPopUpPresenterFactory)
        factory<NoticePresenter>(definition = NoticePresenterFactory)
    }

    private object MainPresenterFactory : Function2<Scope, DefinitionParameters, MainPresenter> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): MainPresenter {
            val view = params.component1<MainActivityHost>()
            val activityNavigator = ActivityNavigator(view.getHostActivity())
            val preferences = PreferencesHelper(view.getHostActivity())
            val basicDataUseCase = scope.get<BasicDataUseCase>()
            val commonRepository = scope.get<CommonRepository>()
            val userDataUseCase = scope.get<UserDataUseCase>()
            // BasicDataUseCase, CommonRepository, UserDataUseCase, UpdateService and
            // AppUpdateManager are not declared in this module. Another loaded module must provide
            // each of them, or resolution fails when the presenter is injected.
            return MainPresenter(view, activityNavigator, preferences, basicDataUseCase, commonRepository, userDataUseCase,
                scope.get<UpdateService>(), scope.get<AppUpdateManager>())
        }
    }

    private object LocationTrackerFactory : Function2<Scope, DefinitionParameters, LocationTracker> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): LocationTracker {
            // Uses the Android context supplied when Koin was started rather than a host activity,
            // because this single instance is kept for the life of the container. Koin must be
            // started with androidContext for this to resolve.
            return LocationTracker(scope.androidContext())
        }
    }

    private object GeneralPopUpPresenterFactory : Function2<Scope, DefinitionParameters, GeneralPopUpPresenter> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): GeneralPopUpPresenter =
            GeneralPopUpPresenter(params.component1<PopUpHolder>())
    }

    private object NoticePresenterFactory : Function2<Scope, DefinitionParameters, NoticePresenter> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): NoticePresenter =
            NoticePresenter(params.component1<NoticeHolder>(), scope.get<BasicDataUseCase>())
    }
}
