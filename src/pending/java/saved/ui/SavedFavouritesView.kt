package saved.ui

import app.ui.ScreenView
import saved.model.SavedFavoriteInfo

interface SavedFavouritesView : ScreenView {

    fun showFavourites(favourites: List<SavedFavoriteInfo>)
    fun showEmptyState(tabNumber: String)
}
