/*
 * Lets the presenter show saved items or the empty state for a tab.
 */
package saved.ui

import app.ui.ScreenView
import app.saved.model.SavedFavoriteInfo

interface SavedFavouritesView : ScreenView {

    fun showFavourites(favourites: List<SavedFavoriteInfo>)
    fun showEmptyState(tabNumber: String)
}
