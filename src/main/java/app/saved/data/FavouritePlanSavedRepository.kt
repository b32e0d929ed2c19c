/*
 * Stores and queries saved journey plans, favourite routes and saved stops as
 * RealmFavouritePlanSaved records. Callback methods run inside runWithDefaultRealm with the Realm
 * as receiver, and each passes either its result to handle or a caught Throwable to reportError.
 * Flow methods run inside getRealmFlow and emit a single value. Records with a null destination id
 * are what deleteStop and isStopSaved treat as saved stops. Plan checks match origin, destination
 * and date, while favourite checks match origin and destination only.
 */
package app.saved.data

import app.errors.DataCallback
import app.helpers.getRealmFlow
import app.helpers.runWithDefaultRealm
import app.search.model.SearchCourseInfo
import app.saved.model.SavedFavoriteInfo
import app.saved.model.FavouritePlanSavedItem
import app.saved.model.RealmFavouritePlanSaved
import kotlinx.coroutines.flow.Flow

class FavouritePlanSavedRepository {

    fun addItem(
        favouritePlanSavedItem: FavouritePlanSavedItem,
        callback: DataCallback<Unit>
    ) {
        // A Throwable raised anywhere in the block, including the field copies, goes to
        // callback.reportError; handle is reached only after commitTransaction returns.
        runWithDefaultRealm {
            try {
                beginTransaction()
                val realmFavouritePlanSaved = createObject(
                    RealmFavouritePlanSaved::class.java
                )
                realmFavouritePlanSaved.idOriginStation = favouritePlanSavedItem.originStationId
                realmFavouritePlanSaved.transportTypeCode = favouritePlanSavedItem.transportTypeCode
                realmFavouritePlanSaved.idDestinationStation =
                    favouritePlanSavedItem.destinationStationId
                // Date and label are set here but not in saveStop, so only records created through
                // this method carry them.
                realmFavouritePlanSaved.date = favouritePlanSavedItem.date
                realmFavouritePlanSaved.label = favouritePlanSavedItem.label

                copyToRealm(realmFavouritePlanSaved)
                commitTransaction()

                callback.handle(Unit)
            } catch (error: Throwable) {
                callback.reportError(null, null, error)
            }
        }
    }

    /**
     * Emits every record sorted ascending by date, copied from the query results into a plain
     * List.
     */
    fun getAllSavedItems(): Flow<List<RealmFavouritePlanSaved>> {
        return getRealmFlow { realm ->
            emit(
                realm.where(RealmFavouritePlanSaved::class.java)
                    .sort("date")
                    .findAll()
                    .toList()
            )
        }
    }

    fun isSavedAsPlan(
        searchCourseInfo: SearchCourseInfo,
        callback: DataCallback<Boolean>
    ) {
        runWithDefaultRealm {
            try {
                // A match needs equal origin id, destination id and date. A null
                // searchCourseInfo.date makes the !! throw, which the catch reports as an error
                // rather than as false.
                val savedItem = this
                    .where(RealmFavouritePlanSaved::class.java)
                    .equalTo(
                        "idOriginStation",
                        searchCourseInfo.originStation.id
                    )
                    .equalTo(
                        "idDestinationStation",
                        searchCourseInfo.destinationStation.id
                    )
                    .equalTo(
                        "date",
                        searchCourseInfo.date!!.toDate()
                    )
                    .findFirst()

                callback.handle(savedItem != null)
            } catch (error: Throwable) {
                callback.reportError(null, null, error)
            }
        }
    }

    fun isSavedAsFavourite(
        searchCourseInfo: SearchCourseInfo,
        callback: DataCallback<Boolean>
    ) {
        runWithDefaultRealm {
            try {
                // The date is not compared, so a plan saved for any date also counts as a
                // favourite. The sort only changes which record findFirst returns, not whether one
                // exists.
                val savedItem = this
                    .where(RealmFavouritePlanSaved::class.java)
                    .equalTo(
                        "idOriginStation",
                        searchCourseInfo.originStation.id
                    )
                    .equalTo(
                        "idDestinationStation",
                        searchCourseInfo.destinationStation.id
                    )
                    .sort("date")
                    .findFirst()

                callback.handle(savedItem != null)
            } catch (error: Throwable) {
                callback.reportError(null, null, error)
            }
        }
    }

    fun deleteStop(
        stopId: Int

    ): Flow<Unit> {
        // Deletes at most one record, the first with this origin and no destination, and emits
        // Unit whether or not one was found. For example, two stop records with origin 5 need two
        // calls to remove both.
        return getRealmFlow { realm ->
            val realmFavouritePlanSaved = realm
                .where(RealmFavouritePlanSaved::class.java)
                .equalTo("idOriginStation", stopId)
                .isNull("idDestinationStation")
                .findFirst()

            if (realmFavouritePlanSaved != null) {
                realm.beginTransaction()
                realmFavouritePlanSaved.deleteFromRealm()
                realm.commitTransaction()
            }
            emit(Unit)
        }
    }

    fun isStopSaved(
        stopId: Int
    ): Flow<Boolean> {
        // Emits true when any record has this origin and a null destination, so route records
        // starting at the same stop do not count.
        return getRealmFlow { realm ->
            val savedStop = realm.where(RealmFavouritePlanSaved::class.java)
                .sort("date")
                .sort("idDestinationStation")
                .equalTo("idOriginStation", stopId)
                .isNull("idDestinationStation")
                .findFirst()

            emit(savedStop != null)
        }
    }

    fun removeSavedItem(
        savedFavoriteInfo: SavedFavoriteInfo,
        callback: DataCallback<Unit>
    ) = runWithDefaultRealm {
        try {
            this.beginTransaction()
            // The ids and date come through safe calls, so a null searchCourseInfo makes every
            // condition compare against null. When nothing matches, ?. skips the delete and the
            // transaction is still committed before handle.
            this
                .where(RealmFavouritePlanSaved::class.java)
                .equalTo(
                    "idOriginStation",
                    savedFavoriteInfo.searchCourseInfo?.originStation?.id
                )
                .equalTo(
                    "idDestinationStation",
                    savedFavoriteInfo.searchCourseInfo?.destinationStation?.id
                )
                .equalTo(
                    "date",
                    savedFavoriteInfo.searchCourseInfo?.date?.toDate()
                )
                .findFirst()
                ?.deleteFromRealm()
            this.commitTransaction()
            callback.handle(Unit)
        } catch (error: Throwable) {
            callback.reportError(null, null, error)
        }
    }

    /**
     * Same query and delete as the callback overload above, with completion delivered as one
     * emitted Unit instead of through a callback.
     */
    fun removeSavedItem(
        savedFavoriteInfo: SavedFavoriteInfo
    ): Flow<Unit> {
        return getRealmFlow { realm ->
            realm.beginTransaction()
            realm
                .where(RealmFavouritePlanSaved::class.java)
                .equalTo(
                    "idOriginStation",
                    savedFavoriteInfo.searchCourseInfo?.originStation?.id
                )
                .equalTo(
                    "idDestinationStation",
                    savedFavoriteInfo.searchCourseInfo?.destinationStation?.id
                )
                .equalTo(
                    "date",
                    savedFavoriteInfo.searchCourseInfo?.date?.toDate()
                )
                .findFirst()
                ?.deleteFromRealm()
            realm.commitTransaction()

            emit(Unit)
        }
    }

    fun saveStop(
        favouritePlanSavedItem: FavouritePlanSavedItem
    ): Flow<Unit> {
        // Sets only the origin, transport type and destination. When destinationStationId is null,
        // the record is the kind isStopSaved and deleteStop look for.
        return getRealmFlow { realm ->
            realm.beginTransaction()
            val realmFavouritePlanSaved = realm.createObject(
                RealmFavouritePlanSaved::class.java
            )
            realmFavouritePlanSaved.idOriginStation = favouritePlanSavedItem.originStationId
            realmFavouritePlanSaved.transportTypeCode = favouritePlanSavedItem.transportTypeCode
            realmFavouritePlanSaved.idDestinationStation =
                favouritePlanSavedItem.destinationStationId

            realm.copyToRealm(realmFavouritePlanSaved)
            realm.commitTransaction()
            emit(Unit)
        }
    }
}
