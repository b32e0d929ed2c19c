/*
 * Keeps one SharedPreferences file in a process-wide object, so any code can read and write
 * Boolean, Int and String values without a Context. initialize must run first. Each write goes
 * through apply(), so later reads see the new value at once, while saving to disk happens in the
 * background.
 */
package app.helpers

import android.content.Context
import android.content.SharedPreferences

/** The app's preferences, reachable from anywhere once the Application has initialized them. */
object Preferences {

    /**
     * PreferencesHelper and AppInfoProvider open this same file name, so all three see each
     * other's values.
     */
    const val FILE_NAME = "euskotren_preferences"

    /**
     * Any read or write before initialize throws UninitializedPropertyAccessException, as with
     * every lateinit property.
     */
    private lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    operator fun get(key: String, default: Int): Int = preferences.getInt(key, default)

    operator fun set(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    /**
     * The type of the default picks the overload. Preferences[key, false] reads a Boolean and
     * Preferences[key, 0] reads an Int. A key stored with the other type makes SharedPreferences
     * throw ClassCastException.
     */
    operator fun get(key: String, default: Boolean): Boolean = getBoolean(key, default)

    operator fun set(key: String, value: Boolean) = putBoolean(key, value)

    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
