// Stand-in for Google Play services' location API (LocationServices), which needs Play services on a device:
// hands out a FusedLocationProviderClient that reads Android's own LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationProviderClient(context)
}
