/*
 * Base for fragments that need location: the delegates are built with the hosting activity, while
 * the permission holder is built with this fragment. Its results are observed from construction
 * on, with this fragment as lifecycle owner. A location grant starts tracker updates and marks
 * location as requested, and a rationale or permanent denial posts LocationStopped. Pause, stop
 * and destroy stop updates, resume re-requests after a grant, and destroying the view empties the
 * view cache.
 */
package app.di

import android.Manifest
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.baturamobile.mvp.v4.BasePresenterV4
import eus.euskotren.app.EuskotrenFragmentDelegate
import eus.euskotren.app.EuskotrenViewDelegate
import permissions.FragmentHolder
import permissions.PermissionResult
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.ui.MvpFragment
import app.ui.ScreenView
import unnamed.LocationState
import unnamed.LocationStopped
import unnamed.LocationTracker

/**
 *
 * Contiene métodos genéricos que usarán todos los fragmentos.
 *
 */

abstract class BaseLocationFragment<T : BasePresenterV4<out ScreenView>> : MvpFragment<T>() {

    /**
     * Becomes true on the first location grant and stays true, so each resume calls startLocation
     * again.
     */
    private var locationRequested = false
    val viewCache = mutableMapOf<Int, View>()

    private val locationTracker: LocationTracker? by inject()
    /**
     * Evaluated during construction, which injects the tracker immediately rather than lazily.
     */
    private val locationLiveData: MutableLiveData<LocationState>? = locationTracker?.locationLiveData

    /**
     * Both delegates are lazy, so requireActivity() runs on first access and the fragment must be
     * attached by then.
     */
    override val viewDelegate: EuskotrenViewDelegate by inject { parametersOf(requireActivity()) }
    override val fragmentDelegate: EuskotrenFragmentDelegate by inject { parametersOf(requireActivity()) }
    private val permissionHolder: FragmentHolder? by inject { parametersOf(this) }

    private val permissionObserver: Observer<PermissionResult> = Observer { handlePermissionResult(it) }

    /**
     * The permission observer is declared above this block, so it is already initialised when it
     * is registered here.
     */
    init {
        observePermissionResults()
    }

    private fun observePermissionResults() {
        permissionHolder?.results?.observe(this, permissionObserver)
    }

    private fun handlePermissionResult(state: PermissionResult) {
        // Only fine or coarse location results are handled; a grant for any other permission is
        // dropped.
        if (state.permission == Manifest.permission.ACCESS_FINE_LOCATION || state.permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
            when (state) {
                is PermissionResult.Granted -> { locationRequested = true; locationTracker?.startLocationUpdates() }
                is PermissionResult.ShowRationale,
                is PermissionResult.PermanentlyDenied -> {
                    locationLiveData?.apply {
                        postValue(LocationStopped)
                    }
                }
            }
        }
    }

    override fun initViews() {

    }

    override fun clearViews() {
        viewCache.clear()
    }




    /**
     * Iniciar la actualización de ubicación.
     *
     * @param observer Un observador opcional para la actualización de ubicación.
     */
    fun startLocation(observer: Observer<LocationState>? = null) {
        // A null observer only repeats the permission request, which is how the resume path calls
        // this.
        observer?.let { locationLiveData?.observe(this, it) }
        permissionHolder?.requestPermissions()
    }

    override fun onPause() {
        stopLocationUpdates()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Needed because onPause stopped the tracker; the repeated request lets a new grant start
        // it again.
        startLocationIfPending()
    }

    override fun onStop() {
        stopLocationUpdates()
        super.onStop()
    }

    override fun onDestroy() {
        stopLocationUpdates()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super.onDestroyView, because the cached views belong to the destroyed
        // hierarchy.
        clearViews()
    }

    /**
     * Iniciar la actualización de ubicación si se ha solicitado anteriormente.
     */
    private fun startLocationIfPending() {
        if (locationRequested) {
            startLocation()
        }
    }

    /**
     * Detener la actualización de ubicación.
     */
    fun stopLocationUpdates() {
        // Public, so subclasses can stop updates outside the lifecycle callbacks.
        locationTracker?.stopLocationUpdates()
    }
}
