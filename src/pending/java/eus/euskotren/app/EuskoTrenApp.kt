package eus.euskotren.app

import android.util.Log
import app.bootstrap.start
import app.di.KoinModules
import helpers.LanguageManager
import app.logging.LogSink
import app.logging.LogSinkHolder
import preferences.Preferences
import ch.a_2
import com.google.firebase.d_2
import com.google.firebase.messaging.FirebaseMessaging
import io.realm.n_2
import n1.c_2
import java.util.Locale

class EuskoTrenApp : c_2() {

    override fun onCreate() {
        super.onCreate()
        setupServices()
    }

    private fun setupServices() {

        start {
            a_2.a(this, this@EuskoTrenApp)
            g(
                listOf(
                    KoinModules.getCoreModule(),
                    KoinModules.getNetworkModule(),
                    KoinModules.getSchedulesModule(),
                    KoinModules.getDataModule(),
                    KoinModules.getRouteModule(),
                    KoinModules.getUpdatesModule(),
                    KoinModules.getPresenterModule(),
                    KoinModules.getTransferModule(),
                    KoinModules.getMapModule(),
                    KoinModules.getTicketsModule(),
                    KoinModules.getSettingsModule(),
                    KoinModules.getFavoritesModule(),
                    KoinModules.getNotificationsModule(),
                    KoinModules.getAnalyticsModule(),
                )
            )
        }

        n_2.G0(this)

        Preferences.initialize(this)

        LanguageManager.setApp(this)

        LogSinkHolder.setSink(CrashlyticsLogTree())

        d_2.r(this)

        FirebaseMessaging.n().q()
            .i { token: String? ->
                FcmTokenLogger.logToken(token)
            }
    }

    override fun a(): Locale = Locale.getDefault()

    private class CrashlyticsLogTree : LogSink {
        override fun log(priority: Int, TAG: String, message: String) {
            Log.println(priority, TAG, message)
            com.google.firebase.crashlytics.a_2.a()
                .c(message)
        }

        override fun logThrowable(message: String?, t: Throwable?) {
            if (message != null) {
                com.google.firebase.crashlytics.a_2.a()
                    .c(message)
            }

            if (t != null) {
                com.google.firebase.crashlytics.a_2.a()
                    .d(t)
            }

            Log.e("ErrorApp", message, t)
        }
    }

    private object FcmTokenLogger {
        fun logToken(token: String?) {
            Log.d("ChannelConfig", "Token : $token")
        }
    }
}
