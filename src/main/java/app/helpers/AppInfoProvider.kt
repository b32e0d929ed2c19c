package app.helpers

import android.app.Application
import android.content.Context
import java.util.UUID

/** Facts about this installation of the app. */
class AppInfoProvider(private val application: Application) {

    /** An id made on the first call and kept for this installation; the schedule search sends it. */
    val installationId: String
        get() {
            val preferences = application.getSharedPreferences(Preferences.FILE_NAME, Context.MODE_PRIVATE)
            return preferences.getString(KEY_INSTALLATION_ID, null)
                ?: UUID.randomUUID().toString().replace("-", "")
                    .also { preferences.edit().putString(KEY_INSTALLATION_ID, it).apply() }
        }

    private companion object {
        const val KEY_INSTALLATION_ID = "KEY_INSTALLATION_ID"
    }
}
