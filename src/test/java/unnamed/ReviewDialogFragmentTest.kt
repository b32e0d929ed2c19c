/*
 * Checks that CourseDetailActivity, loaded again and again for the same search, shows no
 * ReviewDialogFragment on the first six loads and does show it on the seventh. It also checks that
 * key events reach the dialog's comment field, and that submitting five stars starts an intent for
 * the app's store page. load waits until the progress bar is gone and then advances the main
 * looper, and review() returns the dialog fragment, or null when none is attached.
 */
package unnamed

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatRatingBar
import eus.euskotren.app.R
import course.searchJourney
import eus.euskotren.app.startMain
import eus.euskotren.app.BackendRule
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.course.courseDetail.CourseDetailActivity
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReviewDialogFragmentTest {

    @get:Rule val rule = BackendRule()

    private fun load(search: Intent): CourseDetailActivity {
        val screen = Robolectric.buildActivity(CourseDetailActivity::class.java, search).setup().get()
        awaitUntil { screen.findViewById<View>(R.id.courseProgressBar).visibility == View.GONE }
        // This advances the main looper clock by 2 seconds, so delayed tasks posted during loading
        // run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return screen
    }

    private fun CourseDetailActivity.review() = supportFragmentManager.fragments.filterIsInstance<ReviewDialogFragment>().firstOrNull()

    @Test
    fun seventhScheduleLoadAsksForAReviewAndFiveStarsOpenTheStore() {
        // A single search intent, for 9:00 tomorrow, is reused for all seven loads.
        val search = startMain().searchJourney("Matiko", "Durango", DateTime().plusDays(1).withTime(9, 0, 0, 0))
        repeat(6) { assertNull(load(search).review()) }

        val seventh = load(search)
        val dialog = seventh.review()!!
        dialog.requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 2f
        val comment = dialog.requireView().findViewById<EditText>(R.id.commentInput)
        comment.setText("good")
        // With the cursor after the fourth character, the DEL key event below deletes the final
        // "d", leaving "goo".
        comment.setSelection(4)
        comment.requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("the comment field takes the keys typed", "goo", comment.text.toString())
        // The rating is raised from 2 to 5 before submitting, and the test expects the store link
        // only for this five-star submission.
        dialog.requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 5f
        dialog.requireView().findViewById<View>(R.id.submitButton).performClick()

        assertEquals("market://details?id=eus.euskotren.app", shadowOf(seventh).nextStartedActivity.dataString)
    }
}
