package app.helpers

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Log the current Activity screen.
 */
inline fun Activity.logActivityScreen(screenName: String) {
    // Retrieve a reference to the Firebase module.
    val module = FirebaseAnalytics.getInstance(this)

    // Because this function is inline, this::class is the caller's runtime class, so each subclass
    // reports its own simple name.
    module.setCurrentScreen(this, screenName, this::class.java.simpleName)
}

/**
 * Log the current Fragment screen.
 */
inline fun Fragment.logFragmentScreen(screenName: String) {
    // Get the current Activity.
    val activity = activity

    // A Fragment that is not attached has no Activity, and then no screen is logged.
    if(activity != null) {
        // Retrieve a reference to the Firebase module.
        val module = FirebaseAnalytics.getInstance(activity)

        module.setCurrentScreen(activity, screenName, this::class.java.simpleName)
    }
}
