/*
 * Registers with Koin the five delegate and holder types that wrap an Android host, each as a
 * factory, so every injection makes a new object. Callers pass the Activity, Fragment or
 * AppCompatActivity as the first injection parameter. The matching private factory object wraps it
 * in a WeakReference and passes that to the constructor. None of the factories reads from the
 * scope, so these definitions depend on no other registration.
 */
package app.di

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.EuskotrenFragmentDelegate
import eus.euskotren.app.EuskotrenViewDelegate
import permissions.ActivityHolder
import permissions.FragmentHolder
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import java.lang.ref.WeakReference

/**
 * Invoking it with a Module runs defineModule on that module, so the object can be passed wherever
 * a (Module) -> Unit is expected.
 */
object DelegateModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.defineModule()
    }

    // Delegates are factories that only keep their host through a WeakReference.
    fun Module.defineModule() {
        // All three Euskotren delegate factories read an Activity parameter, so callers inject
        // even the fragment delegate with an Activity rather than a Fragment.
        factory<EuskotrenActivityDelegate>(definition = EuskotrenActivityDelegateFactory)
        factory<EuskotrenViewDelegate>(definition = EuskotrenViewDelegateFactory)
        factory<EuskotrenFragmentDelegate>(definition = EuskotrenFragmentDelegateFactory)
        factory<FragmentHolder>(definition = FragmentHolderFactory)
        factory<ActivityHolder>(definition = AppCompatActivityHolderFactory)
    }
    private object EuskotrenActivityDelegateFactory: Function2<Scope, DefinitionParameters, EuskotrenActivityDelegate> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): EuskotrenActivityDelegate{
            return EuskotrenActivityDelegate(WeakReference(params.component1<Activity>()))
        }
    }
    private object EuskotrenViewDelegateFactory: Function2<Scope, DefinitionParameters, EuskotrenViewDelegate> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): EuskotrenViewDelegate{
            return EuskotrenViewDelegate(WeakReference(params.component1<Activity>()))
        }
    }
    private object EuskotrenFragmentDelegateFactory: Function2<Scope, DefinitionParameters, EuskotrenFragmentDelegate> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): EuskotrenFragmentDelegate{
            return EuskotrenFragmentDelegate(WeakReference(params.component1<Activity>()))
        }
    }
    private object FragmentHolderFactory : Function2<Scope, DefinitionParameters, FragmentHolder> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): FragmentHolder =
                FragmentHolder(WeakReference(params.component1<Fragment>()))
    }
    private object AppCompatActivityHolderFactory: Function2<Scope, DefinitionParameters, ActivityHolder> {
        override operator fun invoke(scope: Scope, params: DefinitionParameters): ActivityHolder{
            // Requires an AppCompatActivity, which is narrower than the plain Activity that the
            // delegates accept.
            return ActivityHolder(WeakReference(params.component1<AppCompatActivity>()))
        }
    }
}
