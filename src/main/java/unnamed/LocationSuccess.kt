/*
 * State wrapping the last fix from one location result.
 */
package unnamed

import android.location.Location

class LocationSuccess(lastLocation: Location) : LocationState(lastLocation)
