package app.ui

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.app.NavUtils
import com.akexorcist.localizationactivity.ui.LocalizationActivity

import com.baturamobile.mvp.v4.ActivityDelegateV4

/**
 * Activity which delegate functionality into a ActivityDelegate
 *
 */
abstract class DelegatingActivity : LocalizationActivity() {

    /**
     * Views keyed by their id. This class never clears the map, so entries live as long as the
     * activity.
     */
    @Suppress("PrivatePropertyName")
    val viewsById: MutableMap<Int, View> = mutableMapOf()

    /**
     * When this is null, there is no context wrapping and no forwarding of lifecycle, result or
     * permission callbacks.
     */
    abstract val activityDelegate: ActivityDelegateV4?

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home (the action-bar up arrow) is consumed here and returns true. Any other item
            // goes to super.
            android.R.id.home -> {
                navigateUp()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * When a delegate exists, the context it wraps becomes the base context. Otherwise the given
     * context is used unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        activityDelegate?.let {
            super.attachBaseContext(it.wrapContext(newBase))
        } ?: run { super.attachBaseContext(newBase) }
    }

    /**
     * Back uses the same up-navigation as the home button. It follows the declared parent, not the
     * back stack.
     */
    override fun onBackPressed() {
        navigateUp()
    }

    /**
     * The delegate is attached before super.onCreate, so it is on the lifecycle before creation
     * completes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        activityDelegate?.attachLifecycle(lifecycle)
        super.onCreate(savedInstanceState)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityDelegate?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Shared by the home button and Back. With no declared parent, the activity finishes with its
     * exit transition.
     */
    private fun navigateUp() {
        val upIntent = NavUtils.getParentActivityIntent(this)
        if (upIntent != null) {
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(this)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                        // Navigate up to the closest parent
                        .startActivities()
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(this, upIntent)
            }
        } else {
            // No parent activity is known, so just close this one.
            finishAfterTransition()
        }
    }
}
