package app.saved.model

import app.helpers.TransportMode
import app.search.model.SearchCourseInfo
import app.transit2.StopDetail

/** A saved favourite as the screens show it: a course, or a stop alone. */
data class SavedFavoriteInfo(
    val transportMode: TransportMode,
    val type: SavedFavoriteType,
    val searchCourseInfo: SearchCourseInfo?,
    val stop: StopDetail? = null
) {
    /** The stored form of this favourite. */
    val savedItem: FavouritePlanSavedItem?
        get() = searchCourseInfo?.let {
            FavouritePlanSavedItem(transportMode.code, it.originStation.id, it.destinationStation.id, it.date?.toDate(), "")
        } ?: stop?.let { FavouritePlanSavedItem(transportMode.code, it.id) }
}
