package app.di

import android.app.Application
import app.basicdata.remote.LineRepository
import app.basicdata.BasicDataUseCase
import app.basicdata.IntermediateStopsLoader
import eus.euskotren.app.EuskoTrenApp
import eus.euskotren.app.data.services.IssuesService
import eus.euskotren.app.data.services.SchedulesService
import eus.euskotren.app.features.basicDataControl.data.BasicLineService
import eus.euskotren.app.features.commons.CommonService
import eus.euskotren.app.features.course.CoursesPresenter
import eus.euskotren.app.features.course.courseDetail.CourseDetailPresenter
import eus.euskotren.app.features.course.transfer.TransferPresenter
import eus.euskotren.app.features.update.data.UpdateService
import gc.CommonRepository
import app.helpers.ActivityNavigator
import app.helpers.AppInfoProvider
import app.helpers.PreferencesHelper
import course.CoursesView
import jc.CourseDetailView
import app.transfer2.TransferStopsListener
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import sg.DispatchersProvider
import sg.createDispatchersProvider
import wb.RetrofitClient
import app.repository.SchedulesRepository

/**
 * Central DI modules for the app.
 */
object KoinModules {

    /**
     * Core infrastructure and networking.
     * Provides the Retrofit client, the remote services and their repositories.
     */
    val networkModule = module {
        single<RetrofitClient> { RetrofitClient(androidApplication() as EuskoTrenApp) }
        single<IssuesService> { get<RetrofitClient>().retrofit.create(IssuesService::class.java) }
        single<SchedulesService> { get<RetrofitClient>().retrofit.create(SchedulesService::class.java) }
        single<CommonService> { get<RetrofitClient>().retrofit.create(CommonService::class.java) }
        single<UpdateService> { get<RetrofitClient>().retrofit.create(UpdateService::class.java) }
        single<CommonRepository> { CommonRepository(get<CommonService>()) }
        single<SchedulesRepository> { SchedulesRepository(get<SchedulesService>()) }
        single<IntermediateStopsLoader> { IntermediateStopsLoader(get<BasicDataUseCase>(), get<SchedulesRepository>()) }
        single<AppInfoProvider> { AppInfoProvider(get<Application>()) }
    }

    /**
     * Basic line data.
     * Depends on: networkModule
     */
    val dataModule = module {
        single<BasicLineService> { get<RetrofitClient>().retrofit.create(BasicLineService::class.java) }
        single<LineRepository> { LineRepository(get<BasicLineService>()) }
        single<DispatchersProvider> { createDispatchersProvider() }
        single<BasicDataUseCase> { BasicDataUseCase(get<LineRepository>(), get<DispatchersProvider>()) }
    }

    /**
     * Presenters, created per view through factories.
     */
    val presenterModule = module {
        factory { (view: CoursesView) ->
            CoursesPresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                loadUseCase = get(),
                basicDataUseCase = get(),
                helper = PreferencesHelper(view.getContext())
            )
        }
        factory { (view: CourseDetailView) ->
            CourseDetailPresenter(
                view = view,
                navigator = ActivityNavigator(view.getHostActivity()),
                basicDataUseCase = get(),
                transferStopsUseCase = get(),
                favouritePlanSavedUseCase = get(),
                appInfoProvider = get()
            )
        }
        factory{ (view: TransferStopsListener) ->
            TransferPresenter(
                view= view,
                loadUseCase = get(),
                basicDataUseCase = get(),
                navigator = ActivityNavigator(view.getHostActivity())
            )
        }
    }
}
