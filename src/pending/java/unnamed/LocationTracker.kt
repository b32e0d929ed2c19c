package unnamed

import android.content.Context
import android.os.Looper
import androidx.lifecycle.r_2
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import helpers.TransportModesDefaults

class LocationTracker(context: Context) {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        T(60_000) // 60 seconds
    }

    private val locationLiveData = r_2<LocationState>()

    private val locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            super.onLocationAvailability(locationAvailability)
            locationLiveData.n(LocationUnavailable(locationAvailability.isLocationAvailable))
        }

        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)

            TransportModesDefaults.lastLocation.update(locationResult.lastLocation)

            val location = locationResult.lastLocation
            locationLiveData.n(LocationSuccess(location))
        }
    }

    fun getLocationLiveData(): r_2<LocationState> = locationLiveData

    fun startLocationUpdates() {
        try {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (e: Exception) {
            locationLiveData.n(LocationStartFailure)
        }
    }

    fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
