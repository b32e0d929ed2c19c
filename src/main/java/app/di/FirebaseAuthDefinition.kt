/*
 * Hands the container the FirebaseAuth of the default Firebase app.
 */
package app.di

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Provides the default [FirebaseAuth] instance.
 */
object FirebaseAuthDefinition : Function2<Scope, DefinitionParameters, FirebaseAuth> {
    /**
     * The default Firebase app must be initialised before this runs.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseAuth =
        Firebase.auth
}
