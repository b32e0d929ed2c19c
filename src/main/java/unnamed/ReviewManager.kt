/*
 * Decides when to show the review dialog, using counters kept in Preferences. checkReviewPrompt
 * resets the counters whenever the installed version code differs from the stored one. Then,
 * unless an exit has been recorded or a review marked sent, it advances an entry counter and shows
 * the dialog on every seventh call. recordUserExit and markReviewSent, which the presenter calls,
 * stop prompting until the version code changes.
 */
package unnamed

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.helpers.AppSettings
import app.helpers.AppSettings.TransportModesDefaults
import app.helpers.Preferences

object ReviewManager {
    private const val userExit = "eus.euskotren.app.features.reviews.USER_EXIT"
    private const val userEntered = "eus.euskotren.app.features.reviews.USER_ENTERED"
    private const val sendReview = "eus.euskotren.app.features.reviews.SEND_REVIEW"
    private const val versionNumber = "eus.euskotren.app.features.reviews.VERSION_NUMBER"

    /**
     * Bound to the main looper so the delayed show runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun initDefaults() {
        Preferences[userExit] = 0
        Preferences[userEntered] = 1
        Preferences[sendReview] = false
    }

    private fun showReviewDialog(activity: AppCompatActivity) {
        val reviewDialogFragment = ReviewDialogFragment.newInstance(
            TransportModesDefaults.themeDialog(AppSettings.currentMode()),
            false
        )
        // The show runs one second after posting, so the activity may have been destroyed in
        // between.
        if (!activity.isDestroyed) {
            reviewDialogFragment.show(activity.supportFragmentManager, "")
        }
    }

    fun recordUserExit() {
        Preferences[userExit] = Preferences[userExit, 0] + 1
    }

    fun checkReviewPrompt(activity: AppCompatActivity) {
        val versionNumberPreference = Preferences[versionNumber, 0]
        try {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val currentVersionCode = packageInfo.versionCode

            // Any change of version code, up or down, re-enables prompting by resetting the
            // counters.
            if (versionNumberPreference != currentVersionCode) {
                initDefaults()
                Preferences[versionNumber] = currentVersionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val userExitCount = Preferences[userExit, 0]
        val userEnteredCount = Preferences[userEntered, 1]
        val reviewSent = Preferences[sendReview, false]

        if (userExitCount < 1 && !reviewSent) {
            // After a reset the counter is 1: calls that read 1 to 6 increment it, and the call
            // that reads 7 resets it to 1 and shows the dialog.
            if (userEnteredCount == 7) {
                // Reset the counter and show the dialog after 1 second
                Preferences[userEntered] = 1
                handler.postDelayed({
                    showReviewDialog(activity)
                }, 1000)
            } else {
                Preferences[userEntered] = userEnteredCount + 1
            }
        }
    }

    // This function should be called when a review is submitted
    fun markReviewSent() {
        Preferences[sendReview] = true
    }
}
