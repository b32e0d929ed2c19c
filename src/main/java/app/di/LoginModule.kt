/*
 * Registers the login feature with Koin: FirebaseAuth and AuthRepository as singles, and four
 * presenters as factories. Each request gets a new presenter, while all presenters share one
 * authentication repository.
 */
package app.di

import auth.AuthRepository
import com.google.firebase.auth.FirebaseAuth
import eus.euskotren.app.features.login.LoginPresenter
import eus.euskotren.app.features.login.completeAccount.CompleteAccountPresenter
import eus.euskotren.app.features.login.register.RegisterPresenter
import eus.euskotren.app.features.login.rememberPassword.RememberPasswordPresenter
import org.koin.core.module.Module

object LoginModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.defineModule()
    }

    fun Module.defineModule() {
        // Because these are singles, every later get in this container returns the same
        // FirebaseAuth and AuthRepository instances.
        single<FirebaseAuth>(definition = FirebaseAuthDefinition)
        single<AuthRepository>(definition = AuthRepositoryDefinition)
        factory<LoginPresenter>(definition = LoginPresenterDefinition)
        factory<RememberPasswordPresenter>(definition = RememberPasswordPresenterDefinition)
        factory<RegisterPresenter>(definition = RegisterPresenterDefinition)
        factory<CompleteAccountPresenter>(definition = CompleteAccountPresenterDefinition)
    }
}
