// Stand-in for Google Play services' LocationRequest, which needs Play services on a device: how often a
// FusedLocationProviderClient asks the LocationManager providers for updates.
package com.google.android.gms.location

class LocationRequest private constructor() {

    /** Milliseconds between updates (an hour until set, as the real create()). */
    var interval: Long = 60 * 60 * 1000L
        private set

    fun setInterval(millis: Long): LocationRequest {
        require(millis >= 0) { "intervalMillis must be greater than or equal to 0" }
        interval = millis
        return this
    }

    companion object {
        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
