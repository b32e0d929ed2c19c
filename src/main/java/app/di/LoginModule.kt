package app.di

import auth.AuthRepository
import com.google.firebase.auth.FirebaseAuth
import org.koin.core.module.Module

object LoginModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.defineModule()
    }

    fun Module.defineModule() {
        single<FirebaseAuth>(definition = FirebaseAuthDefinition)
        single<AuthRepository>(definition = AuthDataSourceDefinition)
    }
}
