/*
 * Base type for tracker states, each holding an optional Location.
 */
package unnamed

import android.location.Location

sealed class LocationState(val location: Location?)
