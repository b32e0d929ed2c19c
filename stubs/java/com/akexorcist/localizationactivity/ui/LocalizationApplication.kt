// Stand-in for LocalizationActivity's LocalizationApplication (akexorcist), which no registry here serves:
// an Application whose context and resources use the language saved by LocalizationActivity (in
// SharedPreferences), or the app's getDefaultLanguage() while none was chosen, and that sets it as the
// JVM's default Locale.
package com.akexorcist.localizationactivity.ui

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

abstract class LocalizationApplication : Application() {

    /** The language used until the user picks one through LocalizationActivity.setLanguage. */
    abstract fun getDefaultLanguage(): Locale

    override fun attachBaseContext(base: Context) {
        val locale = LocaleStore.saved(base) ?: getDefaultLanguage()
        super.attachBaseContext(LocaleStore.wrap(base, locale))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The system resets the configuration on rotation or a system language change: put the chosen one back
        val locale = LocaleStore.saved(this) ?: getDefaultLanguage()
        LocaleStore.setLocale(newConfig, locale)
        super.onConfigurationChanged(newConfig)
        LocaleStore.update(resources, locale)
    }
}
