package app.di

import auth.AuthRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the [AuthRepository] on top of the registered FirebaseAuth.
 */
object AuthRepositoryDefinition : Function2<Scope, DefinitionParameters, AuthRepository> {
    /**
     * Resolves mAuth from the Koin scope. This fails unless a matching definition is registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AuthRepository =
        AuthRepository(mAuth = scope.get())
}
