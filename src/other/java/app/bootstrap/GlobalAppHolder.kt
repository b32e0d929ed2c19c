/*
 * Keeps the one KoinApplication for the whole process. register accepts an application only once
 * and throws KoinAppAlreadyStartedException on any later call. getApplication throws
 * IllegalStateException until an application has been registered.
 */
package app.bootstrap

import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

internal object GlobalAppHolder {
    private var application: KoinApplication? = null

    @JvmStatic
    fun register(koinApplication: KoinApplication) {
        if (application != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        application = koinApplication
    }

    @JvmStatic
    fun getApplication(): KoinApplication {
        return checkNotNull(application) { "KoinApplication has not been started" }
    }
}
