/*
 * Supplies a RegisterPresenter on demand by asking Koin, through the owner component, for one
 * matching the given qualifier and parameters; every invoke performs a fresh lookup.
 */
package app.register

import android.content.ComponentCallbacks
import eus.euskotren.app.features.login.register.RegisterPresenter
import org.koin.android.ext.android.get
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class PresenterLazyFactory(
    private val owner: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?,
) : () -> RegisterPresenter {

    override fun invoke(): RegisterPresenter =
        owner.get<RegisterPresenter>(qualifier, parameters)
}
