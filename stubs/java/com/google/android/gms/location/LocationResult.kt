// Stand-in for Google Play services' LocationResult, which needs Play services on a device: the locations
// (oldest first) of one delivery.
package com.google.android.gms.location

import android.location.Location

class LocationResult private constructor(val locations: List<Location>) {

    val lastLocation: Location
        get() = locations.last()

    companion object {
        @JvmStatic
        fun create(locations: List<Location>): LocationResult {
            require(locations.isNotEmpty()) { "A LocationResult holds at least one location" }
            return LocationResult(locations.toList())
        }
    }
}
