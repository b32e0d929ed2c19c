package app.saved.model

import java.util.Date

/** A favourite to store: its stops (no destination for a stop), its date (none for a route) and mode. */
data class FavouritePlanSavedItem(
    val transportTypeCode: Int,
    val originStationId: Int,
    val destinationStationId: Int? = null,
    val date: Date? = null,
    val label: String = ""
) {
    val id: Int get() = originStationId
}
