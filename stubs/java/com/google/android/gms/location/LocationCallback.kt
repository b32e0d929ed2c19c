// Stand-in for Google Play services' LocationCallback, which needs Play services on a device: what a
// FusedLocationProviderClient tells of new locations and of their availability.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
    open fun onLocationAvailability(availability: LocationAvailability) {}
}
