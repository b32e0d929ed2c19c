/*
 * Contract the presenter uses to read the rating, dismiss the dialog and switch its states.
 */
package unnamed

import app.ui.ScreenView

interface ReviewDialogView : ScreenView {
    val rating: Float
    fun dismiss()
    fun showThanksState()
    fun showFeedbackState()
    fun showNoRatingState()
}
