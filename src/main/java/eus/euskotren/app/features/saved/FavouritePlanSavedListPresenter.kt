/*
 * Shows the user's saved favourite trips and saved stops, split across two tabs. The list reloads
 * from the use case on start, on resume, after a delete and on a retry error. Each load stores the
 * emitted list in items and reapplies the filter for selectedTab, so the last chosen tab survives
 * reloads. Item clicks log an analytics event and open the course or stop detail through the
 * navigator.
 */
package eus.euskotren.app.features.saved

import app.helpers.AnalyticsTracker
import app.helpers.ActivityNavigator
import app.saved.domain.FavouritePlanSavedUseCase
import app.saved.model.SavedFavoriteInfo
import app.saved.model.SavedFavoriteType
import saved.ui.SavedFavouritesView
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class FavouritePlanSavedListPresenter(
    favouritePlanSavedContract: SavedFavouritesView,
    private val navigatorHelper: ActivityNavigator,
    private val favouritePlanSavedUseCase: FavouritePlanSavedUseCase
) : EuskoTrenBasePresenter<SavedFavouritesView>(favouritePlanSavedContract) {

    companion object {
        private const val savedParamsKey = "savedParams"
    }

    /**
     * Null until the first load emits; while it is null, filterByTab only records the tab.
     */
    private var items: List<SavedFavoriteInfo>? = null
    /**
     * "1" selects the favourite-trip tab; any other value selects stops.
     */
    var selectedTab = "1"
        private set

    private fun loadFromDatabase() {
        MainScope().launch {
            // Only obtaining the flow runs on IO; collection, and so every view update, runs on
            // MainScope's main dispatcher.
            withContext(Dispatchers.IO) { favouritePlanSavedUseCase.getAllFavorites() }
                .catch { getView()?.showEmptyState(selectedTab) }
                .collect { data ->
                    setItems(data)
                    filterByTab()
                }
        }
    }

    override fun onViewReady() {
    }

    fun onDeleteButtonClicked(item: SavedFavoriteInfo) {
        MainScope().launch {
            withContext(Dispatchers.IO) { favouritePlanSavedUseCase.deleteFavorite(item) }
                .catch { e -> getView()?.showError("", ViewDelegateV4.TypeError.ERROR_OK, e) }
                .collect {
                    // A successful delete reloads the whole list instead of removing the item
                    // locally.
                    loadFromDatabase()
                }
        }
    }

    fun onItemClicked(item: SavedFavoriteInfo) {
        var courseDetailParams = item.searchCourseInfo
        when (item.type) {
            SavedFavoriteType.PLAN, SavedFavoriteType.FAVOURITE -> {
                // For plan and favourite items searchCourseInfo must be present; an undated trip
                // is opened for the current moment through a copy with DateTime().
                if (item.searchCourseInfo!!.date == null) {
                    courseDetailParams = item.searchCourseInfo.copy(date = DateTime())
                }
                getView()?.getContext()?.let { AnalyticsTracker.logFavoriteTrip(it) }
                // Open detail screen with this course
                navigatorHelper.openCourseDetail(courseDetailParams!!, item.transportMode)
            }
            SavedFavoriteType.STOP -> {
                getView()?.getContext()?.let { AnalyticsTracker.logFavoriteStop(it) }
                // Open stop info screen with this stop
                navigatorHelper.openStationDetail(item.stop!!, null, item.transportMode)
            }
            else -> {
            }
        }
    }

    /**
     * For example, tab "2" with items [FAVOURITE, STOP, STOP] shows the two stops, while PLAN
     * items appear in neither tab; an empty result shows that tab's empty state.
     */
    fun filterByTab(tabNumber: String = selectedTab) {
        selectedTab = tabNumber
        val tabItems = items ?: return
        val finalItems = if (tabNumber == "1") {
            tabItems.filter { item -> item.type == SavedFavoriteType.FAVOURITE }
        } else {
            tabItems.filter { item -> item.type == SavedFavoriteType.STOP }
        }
        if (finalItems.isEmpty()) {
            getView()?.showEmptyState(tabNumber)
        } else {
            getView()?.showFavourites(finalItems)
        }
    }

    fun setItems(items: List<SavedFavoriteInfo>?) {
        this.items = items
    }

    override fun onResume() {
        super.onResume()
        loadFromDatabase()
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        when (typeError) {
            // Only retry errors reload the list; other error types need no further action here.
            ViewDelegateV4.TypeError.ERROR_RETRY -> loadFromDatabase()
            else -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        loadFromDatabase()
    }
}
