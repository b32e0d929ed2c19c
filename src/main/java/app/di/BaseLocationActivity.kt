/*
 * Base for activities that need device location: it themes itself from the transport mode,
 * requests location permission through an injected holder and drives an injected tracker. Results
 * arrive through an observer registered at construction. A grant starts updates, while a rationale
 * or permanent denial posts LocationStopped. Pause, stop and destroy each stop updates, and resume
 * repeats the request once a grant has been seen.
 */
package app.di

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.baturamobile.mvp.v4.BasePresenterV4
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.EuskotrenViewDelegate
import permissions.ActivityHolder
import permissions.PermissionResult
import app.helpers.AppSettings
import app.helpers.TransportMode
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.ui.MvpActivity
import app.ui.ScreenView
import unnamed.LocationState
import unnamed.LocationStopped
import unnamed.LocationTracker

/**
 *
 * Contiene métodos genéricos que usarán todas las actividades.
 *
 */

abstract class BaseLocationActivity<T : BasePresenterV4<out ScreenView>> : MvpActivity<T>() {

    /**
     * Set true only on a location grant and never reset here, so every later resume repeats the
     * permission request.
     */
    private var locationRequested = false
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Both are read in onCreate to pick the theme, so a subclass has to change them before that
     * call.
     */
    var themeMode: AppSettings.ThemeMode = AppSettings.ThemeMode.NORMAL
    var themeConfig: TransportMode = AppSettings.currentMode()

    private val locationTracker: LocationTracker? by inject()
    /**
     * Read while the activity is being constructed, which forces the tracker injection at that
     * point; it is null whenever the tracker is null, and every use below is null-safe.
     */
    private val locationLiveData: MutableLiveData<LocationState>? = locationTracker?.locationLiveData

    override val viewDelegate: EuskotrenViewDelegate by inject { parametersOf(this) }
    override val activityDelegate: EuskotrenActivityDelegate by inject { parametersOf(this) }
    private val permissionHolder: ActivityHolder? by inject { parametersOf(this) }

    private val permissionObserver: Observer<PermissionResult> = Observer { handlePermissionResult(it) }

    /**
     * Runs after the properties above are initialised, so the holder and the observer already
     * exist; this activity is the lifecycle owner.
     */
    init {
        observePermissionResults()
    }
    private fun observePermissionResults() {
        permissionHolder?.results?.observe(this, permissionObserver)
    }

    private fun handlePermissionResult(state: PermissionResult) {
        // Results for any permission other than fine or coarse location are ignored.
        if (state.permission == Manifest.permission.ACCESS_FINE_LOCATION || state.permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
            when (state) {
                is PermissionResult.Granted -> { locationRequested = true; locationTracker?.startLocationUpdates() }
                is PermissionResult.ShowRationale,
                is PermissionResult.PermanentlyDenied -> {
                    locationLiveData?.apply {
                        // postValue hands the value to the main thread, so observers receive
                        // LocationStopped on a later pass.
                        postValue(LocationStopped)
                    }
                }
            }
        }
    }

    override fun initViews() {

    }



    /**
     * Observa [locationLiveData] y solicita los permisos necesarios mediante [permissionHolder].
     *
     * @param observer opcional para registrar un observador adicional.
     */

    fun startLocation(observer: Observer<LocationState>?) {
        // LiveData keeps one registration per observer and owner, so repeating a call with the
        // same observer adds nothing.
        observer?.let { locationLiveData?.observe(this, it) }
        permissionHolder?.requestPermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it applies to every view inflated
        // afterwards.
        setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig, themeMode))
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Pause, stop and destroy all stop the tracker; resume restarts it only through a fresh
        // grant.
        stopLocationUpdates()
        super.onDestroy()
    }

    /* Detiene la actualización de la ubicación al pausar la actividad */
    override fun onPause() {
        stopLocationUpdates()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requestLocationIfPending()
    }

    override fun onStop() {
        stopLocationUpdates()
        super.onStop()
    }

    private fun requestLocationIfPending() {
        if (locationRequested) {
            startLocation(null)
        }
    }

    private fun stopLocationUpdates() {
        locationTracker?.stopLocationUpdates()
    }

}
