/*
 * Keeps the user's notification channels as a Gson-serialized NotificationsWrapperModel in
 * Preferences and mirrors each change onto Firebase Cloud Messaging topic subscriptions. Each
 * public call loads the stored model fresh, edits its notificationsChannel collection, writes it
 * back, and then subscribes or unsubscribes the matching topic, so no in-memory copy has to be
 * kept in sync. Topic names are built in subscribe and unsubscribe as the lowercased channel plus
 * an optional underscore and language code. Until initNotifications or an edit has saved
 * something, loadSettings yields an empty model.
 */
package notifications.ui

import android.util.Log
import app.helpers.LanguageManager
import app.helpers.TransportMode
import app.transit.NotificationsWrapperModel
import app.transit2.Line
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import app.helpers.Preferences
import java.util.Locale

object ChannelConfig {
    /**
     * Drops the topic for every stored channel under the given language suffix, and leaves the
     * stored channel list unchanged.
     */
    private fun unsubscribeLanguageLines(lang: String?) {
        loadSettings().notificationsChannel.forEach { unsubscribe(it.lowercase(), lang) }
    }

    /**
     * Appends the lowercased name and persists it without first checking whether the name is
     * already stored.
     */
    private fun addLine(line: String) {
        val settings = loadSettings()
        val notificationChannels = settings.notificationsChannel
        notificationChannels.add(line.lowercase())
        saveSettings(settings)
    }

    /**
     * Returns an empty model when nothing is stored or the stored text is blank. The elvis
     * fallback also covers a null result from Gson.
     */
    private fun loadSettings(): NotificationsWrapperModel {
        var settings: NotificationsWrapperModel? = null
        if (Preferences.getString("preferencesNotifications","").isNullOrBlank()) {
            return NotificationsWrapperModel()
        }else{
            settings =   Gson().fromJson(Preferences.getString("preferencesNotifications",""),NotificationsWrapperModel::class.java)
        }
        return settings ?: NotificationsWrapperModel()
    }

    /**
     * Removes the lowercased name and persists the model, which is rewritten even when the name
     * was absent.
     */
    private fun removeLine(line: String) {
        val settings = loadSettings()
        val notificationChannels = settings.notificationsChannel
        notificationChannels.remove(line.lowercase())
        saveSettings(settings)
    }

    private fun saveSettings(settings: NotificationsWrapperModel?) {
        Preferences.putString("preferencesNotifications",Gson().toJson(settings))
    }

    /**
     * Topic name example: channel "L1" with lang "es" becomes "l1_es", and with lang null it is
     * just "l1". The request is asynchronous and both listeners only log, so a failed subscription
     * is neither retried nor reflected in the stored settings.
     */
    private fun subscribe(channel: String, lang: String?) {
        var suffix = ""
        lang?.let {
            suffix = "_$lang"
        }
        val fullChannelName = "${channel.lowercase()}$suffix"
        FirebaseMessaging.getInstance().subscribeToTopic(fullChannelName)
            .addOnCompleteListener { task -> onSubscribeComplete(fullChannelName,task) }
            .addOnFailureListener({ exception -> onSubscribeFailure(fullChannelName,exception) })
    }

    private fun onSubscribeComplete(fullChannelName: String, task: Task<Void>) {
        Log.d("ChannelConfig","onSubscribeFinished $fullChannelName")
    }

    private fun onSubscribeFailure(fullChannelName: String,ex: Exception) {
        Log.d("ChannelConfig","onSubscribeFailed $fullChannelName")
    }

    private fun subscribeLanguageLines(lang: String?) {
        loadSettings().notificationsChannel.forEach { subscribe(it.lowercase(), lang) }
    }

    /**
     * Subscribes every channel in the given model, then the resource name of each transport mode
     * except ALL_MODES_WAY. All of these use the current language code.
     */
    private fun subscribeSettings(settings: NotificationsWrapperModel) {
        settings.notificationsChannel.forEach { channel ->
            subscribe(
                channel.lowercase(Locale.ROOT),
                LanguageManager.getCurrentLanguage().code
            )
        }
        TransportMode.values().forEach {
            if (it != TransportMode.ALL_MODES_WAY) {
                subscribe(TransportMode.getResourceName(it), LanguageManager.getCurrentLanguage().code)
            }
        }
    }

    /**
     * Works from the passed-in model rather than from loadSettings.
     */
    private fun unsubscribeSettingsLines(lang: String?, settings: NotificationsWrapperModel) {
        settings.notificationsChannel.forEach { channel -> unsubscribe(channel.lowercase(), lang) }
    }

    private fun unsubscribe(channel: String, lang: String?) {
        var suffix = ""
        lang?.let {
            suffix = "_$lang"
        }
        val fullChannelName = "${channel.lowercase()}$suffix"
        FirebaseMessaging.getInstance().unsubscribeFromTopic(fullChannelName)
            .addOnCompleteListener { task -> onUnsubscribeComplete(fullChannelName,task) }
            .addOnFailureListener({ exception -> onUnsubscribeFailure(fullChannelName,exception) })
    }

    private fun onUnsubscribeFailure(fullChannelName: String,exception: Exception) {
        Log.d("ChannelConfig","onUnSubscribeFailed $fullChannelName")
    }

    private fun onUnsubscribeComplete(fullChannelName: String,task: Task<Void>) {
        Log.d("ChannelConfig","onUnSubscribeFinished $fullChannelName")
    }

    /**
     * Unsubscribes the short name of each transport mode under the current language, skipping
     * modes whose short name is null.
     */
    private fun unsubscribeTransportModes() {
        TransportMode.values().forEach {
            TransportMode.getShortName(it)?.let { name -> unsubscribe(name, LanguageManager.getCurrentLanguage().code) }
        }
    }

    /**
     * First unsubscribes the wrapper's channels, then subscribes the stored channels. Both steps
     * use the given lang as suffix.
     */
    fun updateLanguage(lang: String, notificationsWrapper: NotificationsWrapperModel) {
        unsubscribeSettingsLines(lang, notificationsWrapper)
        subscribeLanguageLines(lang)
    }

    /**
     * Stores or removes the line id, then changes its topic under the current language. The stored
     * change stays in place even if the Firebase call later fails.
     */
    fun setLineNotification(line: Line, enable: Boolean) {
        if (enable) {
            addLine(line.id.toString())
            subscribe(line.id.toString(), LanguageManager.getCurrentLanguage().code)
        } else {
            removeLine(line.id.toString())
            unsubscribe(line.id.toString(), LanguageManager.getCurrentLanguage().code)
        }

    }

    // Keeps the transport mode channel subscribed while any of its lines is enabled
    fun updateTransportNotification(lineTransport: Pair<TransportMode, List<Line>>) {
        val settings = loadSettings()
        val shortName = TransportMode.getResourceName(lineTransport.first)
        // A line counts as enabled when its id string is among the stored channels, and the first
        // match is enough.
        val enabledLine = lineTransport.second.firstOrNull { settings.notificationsChannel.contains(it.id.toString()) }
        if(enabledLine != null){
            val notificationChannels = settings.notificationsChannel
            // Skips the add and subscribe when the mode name is already stored, so repeated calls
            // do not append it again.
            if(!notificationChannels.contains(shortName)){
                addLine(shortName)
                subscribe(shortName, LanguageManager.getCurrentLanguage().code)
            }
        }else{
            // With no enabled line, or an empty line list, the mode name is removed and its topic
            // dropped, even if it was never stored.
            removeLine(shortName)
            unsubscribe(shortName, LanguageManager.getCurrentLanguage().code)
        }

    }

    fun setTransportNotification(transport: TransportMode, enable: Boolean) {
        val shortName = TransportMode.getResourceName(transport)
        if (enable) {
            addLine(shortName)
            subscribe(shortName, LanguageManager.getCurrentLanguage().code)
        } else {
            removeLine(shortName)
            unsubscribe(shortName, LanguageManager.getCurrentLanguage().code)
        }
    }

    /**
     * The body runs once. The flag is written only after saving and after every subscription call
     * has been issued, so a failure before that point makes the next call repeat the whole setup.
     */
    fun initNotifications(notificationsWrapper: NotificationsWrapperModel) {
        if (!Preferences.getBoolean("initNotifications",false)) {
            Log.d("ChannelConfig", "Init notifications")
            saveSettings(notificationsWrapper)
            subscribeSettings(notificationsWrapper)
            unsubscribeTransportModes()
            Preferences.putBoolean("initNotifications",true)
        }
    }

    fun isLineEnabled(line: Line): Boolean {
        // Compares against the exact id string and reads Preferences on every call.
        return loadSettings().notificationsChannel.any { it.equals(line.id.toString())}
    }

    fun resetLanguage(lang: String) {
        // Only drops topics for the given language; the stored channel list is not changed.
        unsubscribeLanguageLines(lang)
    }
}
