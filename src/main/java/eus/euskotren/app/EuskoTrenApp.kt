/*
 * Application class that wires up the app's services once the framework has created it. After
 * super.onCreate it starts Koin with the app context and the module list, initializes Realm, the
 * preference and language helpers, and installs a log sink. The sink writes to logcat and
 * Crashlytics. It then initializes Firebase and asks Firebase Messaging for the push token, which
 * arrives asynchronously and is only written to the debug log. The localization base class takes
 * its default language from the device locale.
 */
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

        LogSinkHolder.sink = CrashlyticsLogSink()

        FirebaseApp.initializeApp(this)

        // Only the success path is observed, and a null token is logged as the text "null".
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token: String? ->
                FcmTokenLogger.logToken(token)
            }
    }

    /**
     * Read on each call, so the default follows whatever the device locale is at that moment.
     */
    override fun getDefaultLanguage(): Locale = Locale.getDefault()

    /**
     * Log sink that sends every line to logcat with its own priority and tag, but passes only the
     * message to Crashlytics, so tag and priority are lost there.
     */
    private class CrashlyticsLogSink : LogSink {
        override fun log(priority: Int, tag: String, message: String) {
            Log.println(priority, tag, message)
            FirebaseCrashlytics.getInstance()
                .log(message)
        }

        // A message becomes a Crashlytics breadcrumb and a throwable a non-fatal report, each only
        // when non-null; the logcat error line under "ErrorApp" is written in every case.
        override fun logThrowable(message: String?, throwable: Throwable?) {
            if (message != null) {
                FirebaseCrashlytics.getInstance()
                    .log(message)
            }

            if (throwable != null) {
                FirebaseCrashlytics.getInstance()
                    .recordException(throwable)
            }


            Log.e("ErrorApp", message, throwable)
        }
    }

    /**
     * Writes the push token at debug level under the tag "ChannelConfig".
     */
    private object FcmTokenLogger {
        fun logToken(token: String?) {
            Log.d("ChannelConfig", "Token : $token")
        }
    }
}
