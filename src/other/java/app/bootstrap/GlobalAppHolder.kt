package app.bootstrap

import dh.b_2
import org.koin.core.error.KoinAppAlreadyStartedException

internal object GlobalAppHolder {
    private var application: b_2? = null

    @JvmStatic
    fun register(koinApplication: b_2) {
        if (application != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        application = koinApplication
    }

    @JvmStatic
    fun getApplication(): b_2 {
        return checkNotNull(application) { "KoinApplication has not been started" }
    }
}
