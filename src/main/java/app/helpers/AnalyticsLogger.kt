/*
 * Logs a parameterless Firebase Analytics event named show_in_app_general; a null context skips
 * logging.
 */
package app.helpers

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {
    
    fun logShowInAppGeneral(context: Context?) {
        context?.let {
            FirebaseAnalytics.getInstance(it).logEvent(
                "show_in_app_general",
                Bundle()
            );
        }
    }
    
}
