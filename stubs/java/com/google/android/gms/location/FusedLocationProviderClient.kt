// Stand-in for Google Play services' FusedLocationProviderClient, which needs Play services on a device:
// fuses Android's own LocationManager GPS and network providers instead. The last location is the newest of
// their last known ones; updates start with the availability and the last known location, then follow the
// providers' own updates, delivered on the caller's looper.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val registrations = HashMap<LocationCallback, LocationListener>()

    /** The newest last known location of the GPS and network providers, or null when neither has one. */
    val lastLocation: Task<Location?>
        get() = try {
            Tasks.forResult(lastKnownLocation())
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /** @throws SecurityException without the location permission, as the real client does. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val deliveryLooper = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                callback.onLocationResult(LocationResult.create(listOf(location)))
            }

            override fun onProviderEnabled(provider: String) {
                callback.onLocationAvailability(LocationAvailability(isAvailable()))
            }

            override fun onProviderDisabled(provider: String) {
                callback.onLocationAvailability(LocationAvailability(isAvailable()))
            }
        }
        val last = lastKnownLocation()
        for (provider in providers()) {
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, deliveryLooper)
        }
        synchronized(registrations) { registrations[callback] = listener }
        Handler(deliveryLooper).post {
            if (synchronized(registrations) { registrations[callback] === listener }) {
                callback.onLocationAvailability(LocationAvailability(isAvailable()))
                if (last != null) callback.onLocationResult(LocationResult.create(listOf(last)))
            }
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        val listener = synchronized(registrations) { registrations.remove(callback) }
        if (listener != null) locationManager.removeUpdates(listener)
        return Tasks.forResult(null)
    }

    private fun providers(): List<String> {
        val all = locationManager.allProviders
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { it in all }
    }

    private fun isAvailable(): Boolean = providers().any { locationManager.isProviderEnabled(it) }

    private fun lastKnownLocation(): Location? =
        providers().mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
}
