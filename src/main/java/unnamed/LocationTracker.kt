/*
 * Wraps the fused location provider and republishes its callbacks as LocationState values on a
 * LiveData. startLocationUpdates registers one shared callback with a 60-second request on the
 * main looper. Availability changes become LocationUnavailable, each result's last location
 * becomes LocationSuccess, and a request that throws becomes LocationStartFailure.
 * stopLocationUpdates removes that same callback object, so start and stop must be called on the
 * same tracker instance.
 */
package unnamed

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationTracker(context: Context) {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        setInterval(60_000) // 60 seconds
    }

    val locationLiveData = MutableLiveData<LocationState>()

    private val locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            super.onLocationAvailability(locationAvailability)
            locationLiveData.postValue(LocationUnavailable(locationAvailability.isLocationAvailable))
        }

        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)

            val location = locationResult.lastLocation
            locationLiveData.postValue(LocationSuccess(location))
        }
    }


    fun startLocationUpdates() {
        try {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (e: Exception) {
            // Any exception, such as a SecurityException when location permission is missing, is
            // published as a state instead of crashing the caller.
            locationLiveData.postValue(LocationStartFailure)

        }
    }

    fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
