/*
 * Declares the app's Koin modules, which together hold every shared service and per-screen
 * presenter. Singletons cover the Retrofit client, the service proxies made from it, the
 * repositories and the use cases; factories build a fresh presenter for each view passed in as a
 * parameter. Lookups run lazily when an instance is first requested, so the modules depend on each
 * other across module boundaries: dataModule needs networkModule's RetrofitClient, and
 * networkModule's SchedulesUseCase needs dataModule's BasicDataUseCase. All of them must therefore
 * be loaded into the same container before anything is resolved.
 */
package app.di

import android.app.Application
import app.basicdata.remote.LineRepository
import app.basicdata.BasicDataUseCase
import app.basicdata.SchedulesUseCase
import eus.euskotren.app.EuskoTrenApp
import eus.euskotren.app.data.services.IssuesService
import eus.euskotren.app.data.services.SchedulesService
import eus.euskotren.app.features.basicDataControl.data.BasicLineService
import eus.euskotren.app.features.commons.CommonService
import eus.euskotren.app.features.update.data.UpdateService
import app.repository.CommonRepository
import app.helpers.AppInfoProvider
import app.user.UserRepository
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import eus.euskotren.app.features.splash.SplashPresenter
import eus.euskotren.app.features.user.data.UserService
import eus.euskotren.app.features.various.view.basePopUp.BasePopUpPresenter
import eus.euskotren.app.features.various.view.mode.ModesPresenter
import app.helpers.ActivityNavigator
import app.helpers.PreferencesHelper
import modes.ModesContract
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import splashcontract.SplashView
import userdata.UserDataUseCase
import org.koin.dsl.module
import eus.euskotren.app.features.settings.SettingsPresenter
import eus.euskotren.app.features.settings.profile.ProfilePresenter
import eus.euskotren.app.features.push.PushConfigPresenter
import eus.euskotren.app.features.settings.help.HelpPresenter
import eus.euskotren.app.features.commons.internalWebView.InternalWebViewPresenter
import notifications.base.NotificationBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import app.network.RetrofitClient
import app.repository.SchedulesRepository
import eus.euskotren.app.features.course.CoursesPresenter
import eus.euskotren.app.features.course.courseDetail.CourseDetailPresenter
import eus.euskotren.app.features.course.transfer.TransferPresenter
import course.CoursesView
import coursedetail.CourseDetailView
import app.transfer2.TransferStopsListener
import unnamed.ReviewDialogPresenter
import unnamed.ReviewDialogView
import app.stations.StationsView
import eus.euskotren.app.features.stations.stationDetail.StationDetailPresenter
import eus.euskotren.app.features.stations.stationDetail.selectGreenRoute.SelectGreenRoutePresenter
import eus.euskotren.app.features.stations.stationsList.StationsListPresenter
import greenroutes.SelectGreenRouteContract
import stationdetail.StationDetailView

/**
 * Central DI modules for the app.
 */
object KoinModules {

    /**
     * What every screen is built on: its delegates and permission holders.
     */
    val coreModule = module {
        // Passes this module's DSL receiver so DelegateModule can register its definitions
        // directly into coreModule.
        DelegateModule(this)
    }

    /**
     * Core infrastructure and networking.
     * Provides the Retrofit client, the remote services and their repositories.
     */
    val networkModule = module {
        // The cast throws ClassCastException if the running Application is not an EuskoTrenApp,
        // and that happens the first time any service below is resolved.
        single<RetrofitClient> { RetrofitClient(androidApplication() as EuskoTrenApp) }
        // Each service is a Retrofit proxy made once from the shared client, so every consumer of
        // IssuesService gets the same proxy; the next four lines follow the same pattern.
        single<IssuesService> { get<RetrofitClient>().retrofit.create(IssuesService::class.java) }
        single<SchedulesService> { get<RetrofitClient>().retrofit.create(SchedulesService::class.java) }
        single<CommonService> { get<RetrofitClient>().retrofit.create(CommonService::class.java) }
        single<UpdateService> { get<RetrofitClient>().retrofit.create(UpdateService::class.java) }
        single<UserService> { get<RetrofitClient>().retrofit.create(UserService::class.java) }
        single<CommonRepository> { CommonRepository(get<CommonService>()) }
        single<SchedulesRepository> { SchedulesRepository(get<SchedulesService>()) }
        // BasicDataUseCase is defined in dataModule, so resolving this singleton fails unless
        // dataModule is loaded as well.
        single<SchedulesUseCase> { SchedulesUseCase(get<BasicDataUseCase>(), get<SchedulesRepository>()) }
        // get<Application>() needs an Application definition in the container at the moment this
        // provider is first requested.
        single<AppInfoProvider> { AppInfoProvider(get<Application>()) }
    }

    /**
     * Basic line data.
     * Depends on: networkModule
     */
    val dataModule = module {
        // Uses networkModule's RetrofitClient, so this module cannot resolve on its own.
        single<BasicLineService> { get<RetrofitClient>().retrofit.create(BasicLineService::class.java) }
        single<LineRepository> { LineRepository(get<BasicLineService>()) }
        // Registered as an unqualified singleton, so every get<CoroutineScope>() in any module
        // receives this same main-thread scope, which lives as long as the container.
        single<CoroutineScope> { MainScope() }
        // BasicDataUseCase is a singleton, so the line data it holds is shared between the journey
        // and stations presenters that ask for it.
        single<BasicDataUseCase> { BasicDataUseCase(get<LineRepository>(), get<CoroutineScope>()) }
    }

    /**
     * The journey tab, the result list and the journey detail.
     */
    val schedulesModule = module {
        // Callers must supply the view through parametersOf; each call builds a new presenter with
        // its own navigator and PreferencesHelper. The unnamed get() calls are matched by the
        // constructor's parameter types.
        factory { (view: CoursesView) ->
            CoursesPresenter(
                coursesContract = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                schedulesUseCase = get(),
                basicDataUseCase = get(),
                sharedPreferenceHelper = PreferencesHelper(view.getContext())
            )
        }
        // favouritePlanSavedUseCase and appInfoProvider are resolved by type when the presenter is
        // created, so their definitions must already be loaded in some module by then.
        factory { (view: CourseDetailView) ->
            CourseDetailPresenter(
                contract = view,
                navigatorHelper = ActivityNavigator(view.getHostActivity()),
                basicDataUseCase = get(),
                schedulesUseCase = get(),
                favouritePlanSavedUseCase = get(),
                appInfoProvider = get()
            )
        }
        // The navigator is bound to the host activity of the listener passed in, so a presenter
        // must not outlive that activity.
        factory{ (view: TransferStopsListener) ->
            TransferPresenter(
                contract= view,
                schedulesUseCase = get(),
                basicDataUseCase = get(),
                navigator = ActivityNavigator(view.getHostActivity())
            )
        }
    }

    /**
     * Lines and stations: the stops tab, the line diagram, the station detail and picker, the bus tab.
     */
    val routeModule = module {
        // Lets LinesModuleConfig add its own definitions to routeModule before the station
        // factories below.
        LinesModuleConfig(this)
        factory { (view: StationsView) ->
            StationsListPresenter(view, ActivityNavigator(view.getHostActivity()), get())
        }
        // The three get() calls are filled in order by the presenter's constructor parameter
        // types.
        factory { (view: StationDetailView) ->
            StationDetailPresenter(view, ActivityNavigator(view.getHostActivity()), get(), get(), get())
        }
        factory { (view: SelectGreenRouteContract) ->
            SelectGreenRoutePresenter(view, ActivityNavigator(view.getHostActivity()))
        }
    }

    /**
     * Play's in-app updates.
     */
    val updatesModule = module {
        // A single update manager built from the application context is shared across all screens.
        single<AppUpdateManager> { AppUpdateManagerFactory.create(androidContext()) }
    }

    /**
     * Presenters, created per view through factories.
     */
    val presenterModule = module {
        MainModule(this)
        // Unlike CoursesPresenter, this builds PreferencesHelper from the host activity rather
        // than view.getContext().
        factory { (view: SplashView) ->
            SplashPresenter(view, ActivityNavigator(view.getHostActivity()), PreferencesHelper(view.getHostActivity()), get())
        }
        factory { (view: ModesContract) ->
            ModesPresenter(view, ActivityNavigator(view.getHostActivity()), PreferencesHelper(view.getHostActivity()))
        }
        // BasePopUpPresenterFactory is used as the definition itself, so Koin runs it again on
        // every request.
        factory<BasePopUpPresenter>(definition = BasePopUpPresenterFactory)
    }

    /**
     * The incidences: the tab, help improve and the incidence report.
     */
    val incidencesModule = module {
        IncidencesModuleConfig(this)
    }

    /**
     * The account: sign-in and the backend's user.
     */
    val settingsModule = module {
        // LoginModule adds its definitions to settingsModule before the user singletons below.
        LoginModule(this)
        // Both arguments are resolved by type when the singleton is first requested, and that
        // single instance is reused afterwards.
        single<UserRepository> { UserRepository(get(), get()) }
        single<UserDataUseCase> { UserDataUseCase(get(), get()) }
        factory<SettingsPresenter>(definition = SettingsPresenterFactory)
        factory<ProfilePresenter>(definition = ProfilePresenterFactory)
        factory<HelpPresenter>(definition = HelpPresenterFactory)
        // Builds a new presenter for each NotificationBase view it is given.
        factory { (view: NotificationBase) -> InternalWebViewPresenter(view) }
    }

    /**
     * Saved routes and stops.
     */
    val favoritesModule = module {
        // All saved-route and saved-stop definitions come from FavouritePlanModule writing into
        // this module.
        FavouritePlanModule(this)
    }

    /**
     * Push settings: a switch per mode and line.
     */
    val notificationsModule = module {
        // A new PushConfigPresenter is made by the factory object on every request.
        factory<PushConfigPresenter>(definition = PushConfigPresenterFactory)
    }

    /**
     * The review prompt.
     */
    val reviewModule = module {
        // The review prompt gets its own navigator, bound to the host activity of the dialog
        // passed in.
        factory { (view: ReviewDialogView) -> ReviewDialogPresenter(view, ActivityNavigator(view.getHostActivity())) }
    }
}
