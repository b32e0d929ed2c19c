/*
 * Switches the app's display language and reports which supported language is active, based on the
 * default Locale. A switch runs a fixed sequence on the given LocalizationActivity, marks in
 * Preferences that a language was chosen, announces the change on the EventBus and re-initialises
 * Firebase. setApp must be called before any switch, because the Firebase step dereferences the
 * stored app with !!.
 */
package app.helpers

import app.events.LanguageChangedEvent
import notifications.ui.ChannelConfig
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import eus.euskotren.app.EuskoTrenApp
import org.greenrobot.eventbus.EventBus
import java.util.Locale

object LanguageManager {
    
    private const val langKey = "keyLang";
    const val langPrefKey = "KEY_LANG_PREF";
    private var app:EuskoTrenApp? = null;
    
    @JvmStatic
    fun getLangPrefKey(): String {
        return langPrefKey;
    }
    
    fun setBasque(localizeActivity:LocalizationActivity) {
        changeLanguage(localizeActivity,"eu");
    }
    
    fun setEnglish(localizeActivity:LocalizationActivity) {
        changeLanguage(localizeActivity,"en");
    }
    
    fun setFrench(localizeActivity:LocalizationActivity) {
        changeLanguage(localizeActivity,"fr");
    }
    
    fun setSpanish(localizeActivity:LocalizationActivity) {
        changeLanguage(localizeActivity,"es");
    }
    
    private fun changeLanguage
                (localizeActivity:LocalizationActivity,
                 lang:String) {
        // getCurrentLanguage is read before setLanguage runs, so ChannelConfig receives the code
        // in effect when this call began.
        ChannelConfig.resetLanguage(getCurrentLanguage().code);
        localizeActivity.setLanguage(lang);
        Preferences.putBoolean(langKey, true);
        EventBus.getDefault().post(LanguageChangedEvent());
        com.google.firebase.FirebaseApp.initializeApp(app!!.applicationContext);

    }
    
    /**
     * Maps Locale.getDefault().language onto the enum; any other code, such as "de", gives
     * UNKNOWN, whose code is empty, while getLanguageCode returns the raw code unchanged.
     */
    fun getCurrentLanguage():LanguageOption {
        val lang=Locale.getDefault().language;
        return when (lang) {
            LanguageOption.ENGLISH.code -> {
                LanguageOption.ENGLISH;
            }
            LanguageOption.SPANISH.code -> {
                LanguageOption.SPANISH;
            }
            LanguageOption.BASQUE.code -> {
                LanguageOption.BASQUE;
            }
            LanguageOption.FRANÇAIS.code -> {
                LanguageOption.FRANÇAIS;
            }
            else -> {
                LanguageOption.UNKNOWN;
            }
        }
    }
    
    fun getLanguageCode():String {
        return Locale.getDefault().language;
    }
    
    enum class LanguageOption(val code:String) {
        SPANISH("es"),
        BASQUE("eu"),
        ENGLISH("en"),
        FRANÇAIS("fr"),
        UNKNOWN("");
    }
    
    fun setApp(euskotrenApp: EuskoTrenApp) {
        this.app=euskotrenApp
    }
    
}
