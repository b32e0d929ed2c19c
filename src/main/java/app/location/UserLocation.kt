package app.location

/** Where the user [userId] is, for an emergency alert or an incidence report. */
data class UserLocation(
    val userId: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Int
) {
    constructor(userId: String) : this(userId, 0.0, 0.0, 0)

    constructor(userId: String, latitude: Double, longitude: Double) : this(userId, latitude, longitude, 0)
}
