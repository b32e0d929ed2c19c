/*
 * Hosts the main screen: a ViewPager2 of tab fragments kept in step with a bottom navigation bar,
 * plus a toolbar with a transport-mode button and an advices/emergency menu. The mode returned by
 * AppSettings.currentMode() sets the page layout: three pages in BUS mode and five otherwise.
 * Because of this, the pager/nav mappings in the page callback, onBottomNavItemSelected,
 * logCurrentTabScreen and showTabConnectionError all branch on BUS. A push-notification extra can
 * switch the mode in onCreate before the theme is applied and the layout inflated. The presenter
 * drives the view through the MainActivityHost overrides, and in-app update results come back
 * through onActivityResult.
 */
package eus.euskotren.app.features.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.di.BaseLocationActivity
import busLines.BusLinesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import course.CoursesFragment
import course.CoursesFragmentListener
import eus.euskotren.app.R
import eus.euskotren.app.features.push.EuskoTrenPushService
import app.helpers.AnalyticsLogger
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.helpers.TutorialHelper
import app.helpers.logActivityScreen
import app.helpers.showToast
import mainview.MainActivityHost
import app.incidences.IncidencesFragment
import app.map.TabsFragment
import notifications.ui.NotificationType
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf
import app.helpers.Preferences
import saved.ui.SavedFavouritesFragment
import settings.SettingsFragment
import tram.TramStopsFragment
import app.errors.DataCallback

class MainActivity : BaseLocationActivity<MainPresenter>(), MainActivityHost, CoursesFragmentListener {

    /**
     * Resolved from Koin with this activity as parameter on first access. That first access may
     * happen in onCreate before super.onCreate, when a notification selects a mode.
     */
    override val presenter: MainPresenter by lazy { getKoin().get { parametersOf(this) } }
    /**
     * Assigned only in onCreateOptionsMenu. hideAdvicesItem, setAdvicesIconOn and
     * setAdvicesIconOff read it, so a presenter call to them before the menu exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var menuOptions: Menu
    /**
     * Built on first access, which normally happens in setupViewPager.
     */
    val pagerAdapter: FragmentTabsAdapter by lazy { FragmentTabsAdapter(this) }

    /**
     * Maps a pager position to its bottom-nav item. Setting selectedItemId behaves like a tap, so
     * onBottomNavItemSelected then runs for the same position. This keeps swipes and taps in
     * agreement.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Five-page order: 0 courses, 1 stops, 2 saved, 3 issues, 4 settings. It must match
            // FragmentTabsAdapter.createFragment and onBottomNavItemSelected.
            if (AppSettings.currentMode() != TransportMode.BUS) {
                when (position) {
                    0 -> findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                        R.id.mmabnv_courses
                    1 -> findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                        R.id.mmabnv_stops
                    2 -> findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                        R.id.mmabnv_saved
                    3 -> {
                        // Tells the presenter the issues tab is visible before the nav item is
                        // marked as selected.
                        presenter.onIssuesTabShown()
                        findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                            R.id.mmabnv_issues
                    }
                    4 -> findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                        R.id.mmabnv_settings
                }
            } else {
                // BUS order is 0 stops, 1 issues, 2 settings, matching the three-page adapter.
                // Courses and saved have no page in this mode.
                when (position) {
                    0 -> findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                        R.id.mmabnv_stops
                    1 -> {
                        presenter.onIssuesTabShown()
                        findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                            R.id.mmabnv_issues
                    }
                    2 -> findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId =
                        R.id.mmabnv_settings
                }
            }

            // Runs after the nav update, so the screen logged is the one just settled on.
            logCurrentTabScreen()
        }
    }

    /**
     * Reads the pager's current item rather than a passed position. In five-page mode, positions 1
     * and 2 log nothing. For example, swiping to saved (2) logs no screen.
     */
    private fun logCurrentTabScreen() {
        if (AppSettings.currentMode() != TransportMode.BUS) {
            when (findViewById<ViewPager2>(R.id.viewPager).currentItem) {
                0 -> logActivityScreen("Busqueda horarios")
                3 -> logActivityScreen("Menu incidencias")
                4 -> logActivityScreen("Menu ajustes")
            }
        } else {
            when (findViewById<ViewPager2>(R.id.viewPager).currentItem) {
                0 -> logActivityScreen("Busqueda horarios")
                1 -> logActivityScreen("Menu incidencias")
                2 -> logActivityScreen("Menu ajustes")
            }
        }
    }

    /**
     * A false or absent "initNotifications" flag leads to first-time setup; otherwise the existing
     * notifications are refreshed. This method never writes the flag.
     */
    private fun checkNotifications() {
        if (!Preferences.getBoolean("initNotifications", false)) {
            presenter.initNotifications()
        } else {
            presenter.refreshNotifications()
        }
    }

    /**
     * Only Bilbao tram mode retitles the stops tab; other modes keep the title from the menu
     * resource.
     */
    private fun updateBilbaoTramTitle() {
        if (AppSettings.currentMode() == TransportMode.BILBAO_TRAM) {
            val menu = findViewById<BottomNavigationView>(R.id.amBottomNavigation).menu
            menu.findItem(R.id.mmabnv_stops).title = getString(R.string.stops)
        }
    }


    /**
     * Reverse of the page callback: nav item id to pager index, with smooth scrolling. Ids without
     * a branch in the current mode do nothing. Returning true marks the tapped item as selected.
     */
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        if (AppSettings.currentMode() != TransportMode.BUS) {
            when (item.itemId) {
                R.id.mmabnv_courses -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, true)
                R.id.mmabnv_stops -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, true)
                R.id.mmabnv_saved -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, true)
                R.id.mmabnv_issues -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(3, true)
                R.id.mmabnv_settings -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(4, true)
            }
        } else {
            when (item.itemId) {
                R.id.mmabnv_stops -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, true)
                R.id.mmabnv_issues -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, true)
                R.id.mmabnv_settings -> findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, true)
            }
        }

        return true
    }

    private fun setModeButtonDescription() {
        findViewById<AppCompatButton>(R.id.tmChangeMode).contentDescription = getString(R.string.mode_selection)
    }

    /**
     * Only tram, funicular and all-modes set tmModeSubtitle. Rail and bus leave whatever text the
     * layout already holds.
     */
    private fun setupToolbarAndMode() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        when (AppSettings.currentMode()) {
            TransportMode.RAIL_WAY ->
                findViewById<AppCompatButton>(R.id.tmChangeMode).text = getString(R.string.trena)
            TransportMode.BUS -> findViewById<AppCompatButton>(R.id.tmChangeMode).text = getString(R.string.bus)
            TransportMode.BILBAO_TRAM -> {
                findViewById<AppCompatButton>(R.id.tmChangeMode).text = getString(R.string.tranbia)
                findViewById<AppCompatTextView>(R.id.tmModeSubtitle).text = getString(R.string.bilbao)
            }

            TransportMode.VITO_TRAM -> {
                findViewById<AppCompatButton>(R.id.tmChangeMode).text = getString(R.string.tranbia)
                findViewById<AppCompatTextView>(R.id.tmModeSubtitle).text = getString(R.string.vitoria_gasteiz)
            }

            TransportMode.FUNI_REINETA -> {
                findViewById<AppCompatButton>(R.id.tmChangeMode).text = getString(R.string.funikularra)
                findViewById<AppCompatTextView>(R.id.tmModeSubtitle).text =
                    getString(R.string.funicular_reineta)
            }

            TransportMode.ALL_MODES_WAY -> {
                findViewById<AppCompatButton>(R.id.tmChangeMode).text = getString(R.string.euskotren)
                findViewById<AppCompatTextView>(R.id.tmModeSubtitle).text =
                    getString(R.string.mode_all_ways)
            }
        }
        // Mode changes are delegated to the presenter; this activity does not rebuild its tabs
        // itself.
        findViewById<AppCompatButton>(R.id.tmChangeMode).setOnClickListener { presenter.onChangeModeClicked() }
    }

    /**
     * With saving disabled, the pager does not restore its position after recreation.
     * offscreenPageLimit 1 keeps one neighbouring page alive on each side of the current one.
     */
    private fun setupViewPager() {
        findViewById<ViewPager2>(R.id.viewPager).isSaveEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(pageChangeListener)

        findViewById<BottomNavigationView>(R.id.amBottomNavigation).setOnItemSelectedListener {
            onBottomNavItemSelected(it)
        }
        // Hiding courses and saved makes the three visible items line up with the three BUS pages.
        if (AppSettings.currentMode() == TransportMode.BUS) {
            findViewById<BottomNavigationView>(R.id.amBottomNavigation).menu.findItem(R.id.mmabnv_courses).isVisible =
                false
            findViewById<BottomNavigationView>(R.id.amBottomNavigation).menu.findItem(R.id.mmabnv_saved).isVisible =
                false
        }
    }

    /**
     * Requires the options menu to exist already; see menuOptions.
     */
    override fun hideAdvicesItem() {
        menuOptions.findItem(R.id.mmat_advices).isVisible = false
    }

    override fun setLoading(enabled: Boolean) {
        setLoadingVisible(enabled)
    }

    /**
     * Jumps to the settings tab: index 2 in BUS mode, 4 otherwise. The settings fragment is then
     * reloaded only if the adapter has already created one.
     */
    override fun showTabConnectionError() {
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(
            if (AppSettings.currentMode() == TransportMode.BUS) 2 else 4,
        )
        pagerAdapter.getSettingsFragment()?.reload()
    }

    /**
     * Sets the icon and its accessibility description first, then makes the item visible. The item
     * may have been hidden by hideAdvicesItem.
     */
    override fun setAdvicesIconOff() {
        menuOptions.findItem(R.id.mmat_advices).apply {
            setIcon(R.drawable.ic_advices_off)
            MenuItemCompat.setContentDescription(this, getString(R.string.last_advices))
        }.isVisible = true
    }

    /**
     * Creates the issues badge on demand and shows it; false removes the badge entirely instead of
     * just hiding it.
     */
    override fun setIssuesBadge(showBadge: Boolean) {
        if (showBadge) {
            findViewById<BottomNavigationView>(R.id.amBottomNavigation).getOrCreateBadge(R.id.mmabnv_issues)
                .apply {
                    isVisible = true
                }
        } else {
            findViewById<BottomNavigationView>(R.id.amBottomNavigation).removeBadge(R.id.mmabnv_issues)
        }
    }

    /**
     * Anchors the tutorial on the mode button. The presenter's callback is passed through
     * unchanged.
     */
    override fun showModeTutorial(callback: DataCallback<in Unit>) {

        TutorialHelper.showTutorial(
            this,
            findViewById<AppCompatButton>(R.id.tmChangeMode),
            getString(R.string.tutorial_mode_button),
            callback,
        )
    }

    override fun setAdvicesIconOn() {
        menuOptions.findItem(R.id.mmat_advices).apply {
            setIcon(R.drawable.ic_advices_on)
            MenuItemCompat.setContentDescription(this, getString(R.string.new_advices))
        }.isVisible = true
    }

    /**
     * The snackbar stays until dismissed. Its action finishes the flexible update only if the
     * presenter returns an update manager.
     */
    override fun showFlexibleUpdateSnackbar() {
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.main_layout),
            getString(R.string.flexible_update_text),
            Snackbar.LENGTH_INDEFINITE,
        )
        snackbar.setAction(snackbar.context.getString(R.string.flexible_update_button)) {
            presenter.getAppUpdateManager()?.completeUpdate()
        }
        snackbar.show()
    }

    /**
     * Handles the two update request codes from MainPresenter. Cancelling an immediate update
     * closes the activity. RESULT_FIRST_USER on either flow shows an error toast and re-checks for
     * updates. A cancelled flexible update has no branch, so it changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MainPresenter.REQUEST_IMMEDIATE_UPDATE -> when (resultCode) {
                RESULT_OK -> {
                    Log.d("SplashScreen", "Result Ok")
                }

                RESULT_CANCELED -> {
                    finish()
                }

                RESULT_FIRST_USER -> {
                    showToast("Error al actualizar la aplicación")
                    presenter.checkAppUpdate()
                    Log.d("SplashScreen", "Update Failure")
                }
            }

            MainPresenter.REQUEST_FLEXIBLE_UPDATE -> when (resultCode) {
                RESULT_OK -> {
                    Log.d("SplashScreen", "Result Ok")
                }

                RESULT_FIRST_USER -> {
                    showToast("Error al actualizar la aplicación")
                    presenter.checkAppUpdate()
                    Log.d("SplashScreen", "Update Failure")
                }
            }
        }
    }

    /**
     * The theme must be chosen before super.onCreate and setContentView so the inflated views use
     * it. A notification's type overrides themeConfig. For example, BUS_NOTIF stores BUS, selects
     * it in the presenter and applies the bus theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val notificationType: NotificationType? =
            intent.getSerializableExtra(EuskoTrenPushService.notificationKey) as NotificationType?
        if (notificationType == null) {
            setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig))
        } else {
            val mode: TransportMode? =
                when (notificationType) {
                    NotificationType.TRAIN_NOTIF -> TransportMode.RAIL_WAY
                    NotificationType.RAILWAY_BILBAO_NOTIF -> TransportMode.BILBAO_TRAM
                    NotificationType.RAILWAY_VITO_NOTIF -> TransportMode.VITO_TRAM
                    NotificationType.BUS_NOTIF -> TransportMode.BUS
                    NotificationType.ALL_NOTIF -> TransportMode.ALL_MODES_WAY
                }

            if (mode != null) {
                themeConfig = mode
                presenter.selectTransportMode(mode)
                setTheme(AppSettings.TransportModesDefaults.themeFor(mode))
            } else {
                presenter.selectTransportMode(themeConfig)
                setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig))
            }
        }
        // setupViewPager runs before setupToolbarAndMode. Both read AppSettings.currentMode(),
        // which the notification branch above may have just changed through the presenter.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupViewPager()
        setupToolbarAndMode()
        setModeButtonDescription()
        updateBilbaoTramTitle()
        AnalyticsLogger.logShowInAppGeneral(this)
        // Called after all views and listeners are in place, so presenter callbacks can safely
        // reach the pager and nav bar.
        presenter.onViewCreated()
        checkNotifications()
    }

    /**
     * The menu is stored before presenter.onMenuCreated so that the presenter's advices-icon
     * callbacks have a menu to work on.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main_activity_toolbar, menu)
        menuOptions = menu!!
        presenter.onMenuCreated()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, including ones not handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mmat_advices -> presenter.onAdvicesClicked()
            R.id.mmat_emergency -> presenter.onEmergencyClicked()
        }
        return true
    }

    /**
     * Logs the visible tab and checks for app updates on every resume, not only on first launch.
     */
    override fun onResume() {
        super.onResume()
        logCurrentTabScreen()
        presenter.checkAppUpdate()
    }

    /**
     * Forwards the stop to the presenter after the framework's own handling.
     */
    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Supplies the pager's pages according to the current transport mode. Its count and positions
     * must match the three-page or five-page mappings used elsewhere in the activity.
     */
    inner class FragmentTabsAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * Holds the most recently created SettingsFragment; it stays null until the settings page
         * is first created.
         */
        private var settingsFragment: SettingsFragment? = null


        /**
         * Read again on every call, so the page count follows the current mode: 3 for BUS, 5
         * otherwise.
         */
        override fun getItemCount(): Int = if (AppSettings.currentMode() == TransportMode.BUS) 3 else 5
        /**
         * In BUS mode, any position other than 1 or 2 yields BusLinesFragment. In other modes, any
         * unlisted position yields CoursesFragment. Position 1 shows TramStopsFragment for Bilbao
         * tram and the funicular, and TabsFragment otherwise.
         */
        override fun createFragment(position: Int): Fragment {
            val mode = AppSettings.currentMode()
            return if (mode == TransportMode.BUS) {
                when (position) {
                    1 -> IncidencesFragment()
                    2 -> SettingsFragment().also {
                        settingsFragment = it
                    }
                    else -> BusLinesFragment()
                }
            } else {
                when (position) {
                    1 -> if (mode == TransportMode.BILBAO_TRAM ||
                        mode == TransportMode.FUNI_REINETA
                    ) {
                        TramStopsFragment.newInstance()
                    } else {
                        TabsFragment()
                    }
                    2 -> SavedFavouritesFragment()
                    3 -> IncidencesFragment()
                    4 -> SettingsFragment().also {
                        settingsFragment = it
                    }
                    else -> CoursesFragment()
                }
            }
        }

        /**
         * Returns null until the pager has created the settings page.
         */
        fun getSettingsFragment(): SettingsFragment? = settingsFragment
    }
}
