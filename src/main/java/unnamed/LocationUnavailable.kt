package unnamed

class LocationUnavailable(available: Boolean) : LocationState(null)
