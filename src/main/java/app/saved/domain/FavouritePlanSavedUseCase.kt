/*
 * Turns saved stop, plan and favourite records from the repository into SavedFavoriteInfo objects,
 * and forwards save, delete and lookup requests to the repository. Results come back either as
 * flows or through DataCallback wrappers. Each wrapper lets its base handling run first and then
 * relays the result or error to the caller through launchOnMain. Stored records hold only stop
 * ids, a transport code and an optional date, so each record is resolved through basicDataUseCase
 * when favourites are listed.
 */
package app.saved.domain

import app.basicdata.BasicDataUseCase
import app.errors.DataCallback
import app.helpers.TransportMode
import app.helpers.realmDispatcher
import app.helpers.launchOnMain
import app.saved.model.FavouritePlanSavedItem
import app.saved.data.FavouritePlanSavedRepository
import app.saved.model.RealmFavouritePlanSaved
import app.saved.model.SavedFavoriteInfo
import app.saved.model.SavedFavoriteType
import app.search.model.SearchCourseInfo
import app.transit2.StopDetail
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.joda.time.DateTime

class FavouritePlanSavedUseCase(private val favouritePlanSavedRepository: FavouritePlanSavedRepository, private val basicDataUseCase: BasicDataUseCase) {

    /**
     * Classifies a record by its date and destination. With no date and a destination it is
     * FAVOURITE; with no destination it is STOP; with a date and a destination it is PLAN. If
     * findStopById returns null for the destination id, the destination counts as missing, so the
     * record also becomes STOP. Throws if transportTypeCode is null.
     */
    private fun buildSavedFavorite(realmFavouritePlanSaved: RealmFavouritePlanSaved) : SavedFavoriteInfo {
        val origin = basicDataUseCase.findStopById(realmFavouritePlanSaved.idOriginStation)
        val destination = if (realmFavouritePlanSaved.idDestinationStation == null) null else basicDataUseCase.findStopById(realmFavouritePlanSaved.idDestinationStation!!)
        val transportType = TransportMode.fromCode(realmFavouritePlanSaved.transportTypeCode!!)

        val type = if (realmFavouritePlanSaved.date == null && destination != null) {
            SavedFavoriteType.FAVOURITE
        } else {
            if (destination == null) SavedFavoriteType.STOP else SavedFavoriteType.PLAN
        }
        // Only a resolved origin and destination make a course; anything else is kept as a stop
        if (origin != null && destination != null) {
            val date = if (realmFavouritePlanSaved.date == null) null else DateTime(realmFavouritePlanSaved.date)
            val searchCourseInfo = SearchCourseInfo(origin, destination, date)
            return SavedFavoriteInfo(transportType, type, searchCourseInfo)
        }

        // Reached when origin or destination is null. The origin, which may itself be null, is
        // passed on as the stop and no course is built, even when the type is PLAN or FAVOURITE.
        return SavedFavoriteInfo(transportType, type, null, origin)
    }

    /**
     * Reads whether the stop is saved, then deletes it if so and saves it otherwise. Unit is
     * emitted once for each emission of the delete or save flow. The item is keyed from the
     * transport code and the stop id, and both the check and the delete use that item's id.
     */
    fun toggleFavouriteStop(typeTransport: TransportMode, stopDetail: StopDetail) : Flow<Unit> {
        val favouritePlanSavedItem = FavouritePlanSavedItem(typeTransport.code, stopDetail.id)
        val stopSaved = favouritePlanSavedRepository.isStopSaved(favouritePlanSavedItem.id)
        return flow {
            stopSaved.collect {
                if (it) {
                    favouritePlanSavedRepository.deleteStop(favouritePlanSavedItem.id).collect {
                        emit(Unit)
                    }
                } else {
                    favouritePlanSavedRepository.saveStop(favouritePlanSavedItem).collect {
                        emit(Unit)
                    }
                }
            }
        }
    }

    /**
     * Callback variant of deleteFavorite. It hands the whole item to removeSavedItem whatever its
     * type, and the result is relayed through unitCallback.
     */
    fun removeFavorite(savedFavoriteInfo: SavedFavoriteInfo, callback: DataCallback<in Unit>) {
        favouritePlanSavedRepository.removeSavedItem(savedFavoriteInfo, unitCallback(callback))
    }

    /**
     * Returns a flow and picks the repository call by type. For STOP it throws if stop is null.
     */
    fun deleteFavorite(savedFavoriteInfo: SavedFavoriteInfo) : Flow<Unit> {
        return when (savedFavoriteInfo.type) {
            SavedFavoriteType.PLAN, SavedFavoriteType.FAVOURITE -> {
                favouritePlanSavedRepository.removeSavedItem(savedFavoriteInfo)
            }
            SavedFavoriteType.STOP -> {
                favouritePlanSavedRepository.deleteStop(savedFavoriteInfo.stop!!.id)
            }
        }
    }

    /**
     * Throws if savedItem is null. The outcome reaches callback through unitCallback.
     */
    fun saveFavorite(savedFavoriteInfo: SavedFavoriteInfo, callback: DataCallback<in Unit>) {
        favouritePlanSavedRepository.addItem(savedFavoriteInfo.savedItem!!, unitCallback(callback))
    }

    /**
     * flowOn runs the repository query and the buildSavedFavorite mapping on realmDispatcher,
     * while the collector keeps its own context. Every emitted list is rebuilt in full.
     */
    fun getAllFavorites() : Flow<List<SavedFavoriteInfo>> {
        return favouritePlanSavedRepository.getAllSavedItems()
            .map { items ->
                items.map { buildSavedFavorite(it) }
            }.flowOn(realmDispatcher)
    }

    /**
     * Lets the base DataCallback handle each outcome first, then re-posts the same result or error
     * to callback through launchOnMain.
     */
    fun booleanCallback(callback: DataCallback<in Boolean>) : DataCallback<Boolean> {
        return object: DataCallback<Boolean>() {
            override fun reportError(code: Int?, message: String?, exception: Throwable?) {
                super.reportError(code, message, exception)
                launchOnMain {
                    callback.reportError(code, message, exception)
                }
            }

            override fun handle(dataResponse: Boolean) {
                super.handle(dataResponse)
                launchOnMain {
                    callback.handle(dataResponse)
                }
            }
        }
    }

    /**
     * Same relay as booleanCallback, but for Unit results. Used by removeFavorite and
     * saveFavorite.
     */
    fun unitCallback(callback: DataCallback<in Unit>) : DataCallback<Unit> {
        return object: DataCallback<Unit>() {
            override fun reportError(code: Int?, message: String?, exception: Throwable?) {
                super.reportError(code, message, exception)
                launchOnMain {
                    callback.reportError(code, message, exception)
                }
            }

            override fun handle(dataResponse: Unit) {
                super.handle(dataResponse)
                launchOnMain {
                    callback.handle(Unit)
                }
            }
        }
    }

    /**
     * @param searchCourseInfo The course info information
     * @param callback The callback reference
     */
    fun isCourseSavedAsFavourite(searchCourseInfo: SearchCourseInfo, callback: DataCallback<in Boolean>) {
        favouritePlanSavedRepository.isSavedAsFavourite(searchCourseInfo, booleanCallback(callback))
    }

    /**
     * @param searchCourseInfo The saved search course info object
     * @param callback The callback reference
     */
    fun isCourseSavedAsPlan(searchCourseInfo: SearchCourseInfo, callback: DataCallback<in Boolean>) {
        favouritePlanSavedRepository.isSavedAsPlan(searchCourseInfo, booleanCallback(callback))
    }

    /**
     * Passes the repository flow through unchanged, without the realmDispatcher switch that
     * getAllFavorites applies.
     */
    fun isStopFavorite(stopDetail: StopDetail) : Flow<Boolean> {
        return favouritePlanSavedRepository.isStopSaved(stopDetail.id)
    }
}
