/*
 * A single Robolectric test, meant to be run by hand, plays the app's start from its launch
 * intent. It builds each activity that the current one starts, until none starts within five
 * seconds, then lets the last one run for two more seconds. It prints every visible non-blank text
 * of that activity's window and of any shown dialog fragments, and draws the top window into a
 * PNG. Preferences written before launch decide whether the first-run screens appear.
 */
package eus.euskotren.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.helpers.LanguageManager
import app.helpers.PreferencesHelper
import app.helpers.TransportMode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the backend stand-in, launches the launcher activity that the manifest
 * names with the real Application, follows the screens it opens until one stays, prints what it shows and saves a
 * PNG of it to target/screen.png. `-Dmode=RAIL_WAY` (default) starts as a user who already chose language and
 * mode; `-Dmode=` (empty) starts as a first run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @get:Rule val rule = BackendRule()

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // A blank property skips both preferences, which gives a first run; a name that is not a
        // TransportMode makes valueOf throw IllegalArgumentException.
        System.getProperty("mode", "RAIL_WAY").takeIf { it.isNotBlank() }?.let { mode ->
            PreferencesHelper(app).writeBoolean(LanguageManager.langPrefKey, true)
            // The mode is stored by its code, not by its name.
            PreferencesHelper(app).writeInt("KEY_MODE_PREF", TransportMode.valueOf(mode).code)
        }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup runs create, start and resume; visible attaches the window so the views are
        // measured and can be drawn.
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
            .setup().visible().get()
        while (true) {
            var next: Intent? = null
            // runCatching swallows the timeout that awaitUntil throws, so five seconds with no new
            // activity ends the chain instead of failing the test.
            runCatching { awaitUntil(5_000) { next = shadowOf(activity).nextStartedActivity; next != null } }
            val started = next ?: break
            activity = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started)
                .setup().visible().get()
        }
        val settled = System.currentTimeMillis() + 2_000
        // Idles the main looper for two seconds so late network answers can reach the last screen
        // before it is read.
        awaitUntil { System.currentTimeMillis() > settled }


        println("Screen: ${activity::class.java.name}")
        // For an activity that is not an AppCompatActivity, the safe calls give an empty list and
        // only the main window is read.
        val dialogs = (activity as? AppCompatActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        (listOf(activity.window.decorView) + dialogs).forEach { root -> texts(root).forEach { println("  $it") } }
        // The last dialog is drawn, taken to be the top one; without dialogs the activity's own
        // window is drawn.
        val root = dialogs.lastOrNull() ?: activity.window.decorView
        // createBitmap throws on a zero width or height, which a window that was never laid out
        // would have, so both are raised to at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if target does not
        // exist there.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun texts(view: View): List<String> = when {
        // A view that is hidden, or whose getGlobalVisibleRect reports nothing on screen, drops
        // its whole subtree.
        view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(android.graphics.Rect()) -> emptyList()

        // TextView subclasses such as buttons and edit fields count too; blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
