/*
 * Builds a Koin application, registers it globally before running the declaration, then creates
 * eager instances; a second start throws during registration.
 */
@file:JvmName("AppStarter")

package app.bootstrap

import org.koin.core.KoinApplication

fun start(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    val koinApplication = KoinApplication.init()
    GlobalAppHolder.register(koinApplication)
    appDeclaration(koinApplication)
    koinApplication.createEagerInstances()
    return koinApplication
}
