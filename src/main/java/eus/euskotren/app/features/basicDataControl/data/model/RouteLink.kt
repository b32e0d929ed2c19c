package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName
import app.helpers.LanguageManager.LanguageOption
import java.io.Serializable

/**
 * Java serialization of a RouteLink succeeds only if LanguageDataClass is serializable too;
 * otherwise writing it throws NotSerializableException.
 */
data class RouteLink(
    @SerializedName("name") val name: LanguageDataClass,
    val code: String,
    @SerializedName("url") val link: LanguageDataClass
) : Serializable {
    // Returns the link in the given language, falling back to Spanish.
    fun getLinkByLang(lang: LanguageOption):String{
        // A new LanguageOption needs a branch here and in getNameByLang, or it quietly gets the
        // Spanish text.
        return when (lang) {
            LanguageOption.SPANISH -> link.es
            LanguageOption.ENGLISH -> link.en
            LanguageOption.BASQUE -> link.eu
            LanguageOption.FRANÇAIS -> link.fr
            else -> link.es
        }
    }

    // Returns the name in the given language, falling back to Spanish.
    fun getNameByLang(lang: LanguageOption):String{
        return when (lang) {
            LanguageOption.SPANISH -> name.es
            LanguageOption.ENGLISH -> name.en
            LanguageOption.BASQUE -> name.eu
            LanguageOption.FRANÇAIS -> name.fr
            else -> name.es
        }
    }
}
