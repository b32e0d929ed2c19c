/*
 * Splash screen that deals with the notification permission before handing control to the
 * presenter's initBasicData. The permission result callback makes that same call whether the
 * permission was granted or denied. A flag kept in saved instance state records that the request
 * was launched, so a recreated activity goes straight to loading instead of asking again. When
 * touch exploration is on, it marks the tutorial as shown. It shows a language sheet when the
 * presenter asks for one.
 */
package eus.euskotren.app.features.splash

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.helpers.AppSettings
import app.language.LanguageBottomSheet
import app.errors.DataCallback
import app.di.BaseLocationActivity
import eus.euskotren.app.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import splashcontract.SplashView

class SplashActivity : BaseLocationActivity<SplashPresenter>(), SplashView {

    override val presenter: SplashPresenter by inject { parametersOf(this) }
    private var permissionRequested = false
    private val PERMISSION_REQUESTED_KEY = "permission_requested"

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. The granted result is ignored.
     */
    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        presenter.initBasicData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        themeMode = AppSettings.ThemeMode.FULLSCREEN
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        checkAccessibilityMode()

        // The flag is only restored on recreation. A fresh launch keeps false and asks again.
        savedInstanceState?.let {
            permissionRequested = it.getBoolean(PERMISSION_REQUESTED_KEY, false)
        }

        if (!permissionRequested) {
            requestNotificationPermission()
        } else {
            presenter.initBasicData()
        }
    }

    private fun checkAccessibilityMode() {
        val accessibilityManager = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager?

        if (accessibilityManager != null && accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled) {
            // With a screen reader using touch exploration, the tutorial is recorded as already
            // shown.
            presenter.markTutorialShown()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(PERMISSION_REQUESTED_KEY, permissionRequested)
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions go straight
        // to loading.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            val isPermissionGranted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (isPermissionGranted) {
                presenter.initBasicData()
            } else {
                notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                // Set once the dialog is launched, so onSaveInstanceState keeps it and a rotation
                // during the dialog does not launch a second request.
                permissionRequested = true
            }
        } else {
            presenter.initBasicData()
        }
    }

    override fun showLanguageSelector() {
        val dialog = LanguageBottomSheet(object : DataCallback<Unit>() {
            override fun handle(dataResponse: Unit) {
                super.handle(dataResponse)
                presenter.onLanguageSelected()
            }
        })
        // The sheet receives LANG_SELECTED as false.
        val args = Bundle().apply { putBoolean("LANG_SELECTED", false) }
        dialog.arguments = args
        // Not cancelable, so the sheet can't be dismissed without a choice. Choosing a language
        // leads to presenter.onLanguageSelected.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "SETTINGS_FRAGMENT")

    }
}
