package eus.euskotren.app

import android.content.Context
import android.util.Log
import app.di.KoinModules
import app.helpers.LanguageManager
import app.logging.LogSink
import app.logging.LogSinkHolder
import app.helpers.Preferences
import com.akexorcist.localizationactivity.ui.LocalizationApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import io.realm.Realm
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import java.util.Locale

class EuskoTrenApp : LocalizationApplication() {

    override fun onCreate() {
        super.onCreate()
        setupServices()
    }

    private fun setupServices() {

        startKoin {
            androidContext(this@EuskoTrenApp)
            modules(
                listOf(
                    KoinModules.coreModule,
                    KoinModules.networkModule,
                    KoinModules.schedulesModule,
                    KoinModules.dataModule,
                    KoinModules.routeModule,
                    KoinModules.updatesModule,
                    KoinModules.presenterModule,
                    KoinModules.incidencesModule,
                    KoinModules.settingsModule,
                    KoinModules.favoritesModule,
                    KoinModules.notificationsModule,
                    KoinModules.reviewModule,
                )
            )
        }

        Realm.init(this)

        Preferences.initialize(this)

        LanguageManager.setApp(this)

        LogSinkHolder.sink = CrashlyticsLogTree()

        FirebaseApp.initializeApp(this)

        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token: String? ->
                FcmTokenLogger.logToken(token)
            }
    }

    override fun getDefaultLanguage(): Locale = Locale.getDefault()

    private class CrashlyticsLogTree : LogSink {
        override fun log(priority: Int, TAG: String, message: String) {
            Log.println(priority, TAG, message)
            FirebaseCrashlytics.getInstance()
                .log(message)
        }

        override fun logThrowable(message: String?, t: Throwable?) {
            if (message != null) {
                FirebaseCrashlytics.getInstance()
                    .log(message)
            }

            if (t != null) {
                FirebaseCrashlytics.getInstance()
                    .recordException(t)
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
