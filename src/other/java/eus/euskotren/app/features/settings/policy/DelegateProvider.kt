/*
 * Function object that, on each call, asks Koin through the given ComponentCallbacks for an
 * EuskotrenActivityDelegate using the stored qualifier and parameters, and returns it.
 */
package eus.euskotren.app.features.settings.policy

import android.content.ComponentCallbacks
import eus.euskotren.app.EuskotrenActivityDelegate
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DelegateProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any? {

    override fun invoke(): Any? {
        return callbacks
            .get<EuskotrenActivityDelegate>(
                qualifier,
                parameters
            )
    }
}
