/*
 * State carrying the provider's availability flag, with no location.
 */
package unnamed

class LocationUnavailable(val available: Boolean) : LocationState(null)
