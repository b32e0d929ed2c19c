// Stand-in for LocalizationActivity's LocalizationActivity (akexorcist), which no registry here serves: an
// AppCompatActivity that runs in the language saved in SharedPreferences (applied to its context, its
// resources and the default Locale), saves a new one on setLanguage and recreates itself to show it.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

open class LocalizationActivity : AppCompatActivity() {

    private var shownLocale: Locale? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleStore.wrap(newBase, LocaleStore.current(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val locale = getCurrentLanguage()
        Locale.setDefault(locale)
        LocaleStore.update(resources, locale)
        shownLocale = locale
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Another activity changed the language while this one was in the background
        val locale = getCurrentLanguage()
        if (shownLocale != null && shownLocale != locale) {
            shownLocale = locale
            recreate()
        }
    }

    fun getCurrentLanguage(): Locale = LocaleStore.current(this)

    fun setLanguage(language: String) {
        setLanguage(Locale.forLanguageTag(language.replace('_', '-')))
    }

    fun setLanguage(locale: Locale) {
        if (locale == getCurrentLanguage() && locale == shownLocale) return
        LocaleStore.save(this, locale)
        Locale.setDefault(locale)
        LocaleStore.update(applicationContext.resources, locale)
        LocaleStore.update(resources, locale)
        shownLocale = locale
        recreate()
    }
}
