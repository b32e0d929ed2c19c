/*
 * Base for delegate-driven activities without location handling: it injects an activity delegate
 * built with itself and applies the transport-mode theme before creation.
 */
package app.di

import android.os.Bundle
import android.view.View
import eus.euskotren.app.EuskotrenActivityDelegate
import app.helpers.AppSettings
import app.helpers.TransportMode
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.ui.DelegatingActivity

/**
 * Base activity for simple delegate based activities.
 */

abstract class BaseSimpleActivity : DelegatingActivity() {

    val viewCache = mutableMapOf<Int, View>()

    val themeMode: AppSettings.ThemeMode = AppSettings.ThemeMode.NORMAL
    /**
     * Both are vals, so the theme follows whatever mode was current when the activity object was
     * constructed.
     */
    val themeConfig: TransportMode = AppSettings.currentMode()

    override val activityDelegate: EuskotrenActivityDelegate by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig, themeMode))
        super.onCreate(savedInstanceState)
    }

}
