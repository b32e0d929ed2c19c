/*
 * Gives a presenter the preference file through its own Context, with no need for
 * Preferences.initialize. Both open the same file, so a value written here is read by Preferences
 * and the other way round.
 */
package app.helpers

import android.content.Context

/** Reads and writes the app's preferences (the same file as [Preferences]) for a screen's presenter. */
class PreferencesHelper(context: Context?) {

    /**
     * A null context throws NullPointerException here, when the helper is built.
     */
    private val preferences = context!!.getSharedPreferences(Preferences.FILE_NAME, Context.MODE_PRIVATE)

    fun readBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun writeBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun readInt(key: String, default: Int): Int = preferences.getInt(key, default)

    fun writeInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun readString(key: String, default: String?): String? = preferences.getString(key, default)

    fun writeString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
