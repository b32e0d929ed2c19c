package app.helpers

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.errors.DataCallback

/** The first-run hints that point the user at a button. */
object TutorialHelper {

    /** Set once the hints have been shown (or are not wanted). */
    const val tutorialKey = "KEY_TUTORIAL_SHOWN"

    /** Shows [text] about [target]; [callback] hears when the user has read it. */
    fun showTutorial(activity: Activity, target: View, text: String, callback: DataCallback<in Unit>) {
        // callback fires on any dismissal, whether by OK, back or touching outside.
        AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { callback.handle(Unit) }
            .show()
        // The target is not highlighted. It only gets the text as its content description.
        target.contentDescription = text
    }
}
