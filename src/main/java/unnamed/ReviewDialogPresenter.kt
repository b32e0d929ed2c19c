/*
 * Maps a star rating to one of three outcomes and one of three dialog states, using the same
 * bands: exactly 0, 0.1 to 3.0, and everything else. onSubmit acts on the band and then logs the
 * rating. submitAndDismiss also logs, but exits in every band. onViewReady reads the view's rating
 * to set the first state.
 */
package unnamed

import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker

class ReviewDialogPresenter(
    reviewDialogContract: ReviewDialogView,
    private val navigator: ActivityNavigator
) : EuskoTrenBasePresenter<ReviewDialogView>(reviewDialogContract) {

    private fun logRating(rating: Float) {
        view?.getContext()?.let {
            AnalyticsTracker.logRating(it, rating)
        }
    }

    fun onSubmit(rating: Float, text: String) {
        when {
            rating == 0f -> dismissAndRecordExit()
            // Example: a rating of 3.0 sends feedback by email, while 3.5 falls through to the
            // store.
            rating in 0.1f..3.0f -> sendFeedbackEmail(rating, text)
            else -> goToStoreAndDismiss()
        }
        logRating(rating)
    }

    fun updateRatingState(rating: Float) {
        when {
            rating == 0f -> view?.showNoRatingState()
            rating in 0.1f..3.0f -> view?.showFeedbackState()
            else -> view?.showThanksState()
        }
    }

    private fun dismissAndRecordExit() {
        view?.dismiss()
        ReviewManager.recordUserExit()
    }

    private fun sendFeedbackEmail(rating: Float, text: String) = with(navigator) {
        view?.setLoadingVisible(true)
        // Marking the review as sent before emailing keeps the prompt off whatever sendEmail does.
        ReviewManager.markReviewSent()

        val addresses = "feedback@mail.example"
        val subject = "[VALAPP] Northline APParen balorazio berria; Nueva valoración de la App Northline"
        // A blank comment is appended as typed, so the body is just the score line plus any
        // whitespace.
        val body = "Puntuación: $rating / 5" + (if (!text.isNullOrBlank()) "\n\nComentario: $text" else text)

        sendEmail(addresses, subject, body)
        view?.dismiss()
    }

    private fun goToStoreAndDismiss() {
        ReviewManager.markReviewSent()
        navigator.openStoreListing()
        view?.dismiss()
    }

    override fun onViewReady() {
        view?.run {
            updateRatingState(rating)
        }
    }

    fun submitAndDismiss(rating: Float, text: String) {
        when {
            rating == 0f -> dismissAndRecordExit()
            rating in 0.1f..3.0f -> dismissAndRecordExit()
            else -> dismissAndRecordExit()
        }
        logRating(rating)
    }
}
