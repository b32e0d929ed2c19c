// Part of the stand-in for LocalizationActivity (akexorcist), which no registry here serves: keeps the chosen
// language in SharedPreferences and applies a Locale to a context's configuration and resources.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import java.util.Locale

internal object LocaleStore {
    private const val PREFERENCES = "com.akexorcist.localizationactivity"
    private const val KEY_LANGUAGE = "language"

    fun saved(context: Context): Locale? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, null)
            ?.let { Locale.forLanguageTag(it) }

    fun save(context: Context, locale: Locale) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).commit()
    }

    /** The saved language, else the application's default one, else the JVM's. */
    fun current(context: Context): Locale =
        saved(context)
            ?: (context.applicationContext as? LocalizationApplication)?.getDefaultLanguage()
            ?: Locale.getDefault()

    fun setLocale(configuration: Configuration, locale: Locale) {
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
    }

    /** A context whose resources speak [locale]; also makes it the JVM default, as formatters read that. */
    fun wrap(base: Context, locale: Locale): Context {
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        setLocale(configuration, locale)
        return base.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    fun update(resources: Resources, locale: Locale) {
        val configuration = Configuration(resources.configuration)
        setLocale(configuration, locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
