package app.helpers

import app.events.LanguageChangedEvent
import notifications.ui.ChannelConfig
import app.preferences.Preferences
import eus.euskotren.app.EuskoTrenApp
import java.util.Locale

object LanguageManager {
    
    private const val langKey = "keyLang";
    private const val langPrefKey = "KEY_LANG_PREF";
    private var app:EuskoTrenApp? = null;
    
    @JvmStatic
    fun getLangPrefKey(): String {
        return langPrefKey;
    }
    
    fun setBasque(localizeActivity:eus.euskotren.app.activities.base.EuskotrenActivity) {
        modifyChannelsConfig(localizeActivity,"eu");
    }
    
    fun setEnglish(localizeActivity:eus.euskotren.app.activities.base.EuskotrenActivity) {
        modifyChannelsConfig(localizeActivity,"en");
    }
    
    fun setFrench(localizeActivity:eus.euskotren.app.activities.base.EuskotrenActivity) {
        modifyChannelsConfig(localizeActivity,"fr");
    }
    
    fun setSpanish(localizeActivity:eus.euskotren.app.activities.base.EuskotrenActivity) {
        modifyChannelsConfig(localizeActivity,"es");
    }
    
    private fun modifyChannelsConfig
                (localizeActivity:eus.euskotren.app.activities.base.EuskotrenActivity,
                 lang:String) {
        ChannelConfig.instance.resetLanguage(getCurrentLanguage().code);
        localizeActivity.setLanguage(lang);
        Preferences.putBoolean(langKey, true);
        ah.c_2.b().i(LanguageChangedEvent());
        com.google.firebase.d_2.r(app!!.applicationContext);
    }
    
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
