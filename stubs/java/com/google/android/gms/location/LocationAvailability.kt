// Stand-in for Google Play services' LocationAvailability, which needs Play services on a device: whether an
// enabled provider can give locations.
package com.google.android.gms.location

class LocationAvailability internal constructor(val isLocationAvailable: Boolean)
