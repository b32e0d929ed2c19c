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
import permissions.PermissionResult as PermissionState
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

    private var locationRequested = false
    val viewCache = mutableMapOf<Int, View>()
    var themeMode: AppSettings.ThemeMode = AppSettings.ThemeMode.NORMAL
    var themeConfig: TransportMode = AppSettings.currentMode()

    private val locationHelper: LocationTracker? by inject()
    private val locationLiveData: MutableLiveData<LocationState>? = locationHelper?.locationLiveData

    override val viewDelegate: EuskotrenViewDelegate by inject { parametersOf(this) }
    override val activityDelegate: EuskotrenActivityDelegate by inject { parametersOf(this) }
    private val locationState: ActivityHolder? by inject { parametersOf(this) }

    private val locationObserver: Observer<PermissionState> = Observer { handlePermissionState(it) }

    init {
        observeLocationState()
    }
    private fun observeLocationState() {
        locationState?.results?.observe(this, locationObserver)
    }

    private fun handlePermissionState(state: PermissionState) {
        if (state.permission == Manifest.permission.ACCESS_FINE_LOCATION || state.permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
            when (state) {
                is PermissionState.Granted -> { locationRequested = true; locationHelper?.startLocationUpdates() }
                is PermissionState.ShowRationale,
                is PermissionState.PermanentlyDenied -> {
                    locationLiveData?.apply {
                        postValue(LocationStopped)
                    }
                }
            }
        }
    }

    override fun initViews() {

    }



    /**
     * Observa [locationLiveData] y solicita los permisos necesarios mediante [locationState].
     *
     * @param observer opcional para registrar un observador adicional.
     */

    fun startLocation(observer: Observer<LocationState>?) {
        observer?.let { locationLiveData?.observe(this, it) }
        locationState?.requestPermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig, themeMode))
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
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
        locationHelper?.stopLocationUpdates()
    }

}
