/*
 * Function object that resolves a ProfilePresenter from Koin through the given ComponentCallbacks,
 * with the stored qualifier and parameters, every time it is invoked.
 */
package eus.euskotren.app.features.settings.profile

import android.content.ComponentCallbacks
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PresenterProvider(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : () -> Any? {

	override fun invoke(): Any? {
		return callbacks.get<ProfilePresenter>(
			qualifier,
			parameters
		)
	}
}
