/*
 * Gson model of one service notice as returned by getNotices, with texts in four languages and
 * per-mode fields.
 */
package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, including visibility and the mode flags, so callers must interpret
 * their values. Only the English and French texts are nullable.
 */
data class NoticeDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("fecha_hora")
    val date: String,
    @SerializedName("texto_euskera")
    val eus_text: String,
    @SerializedName("texto_castellano")
    val cas_text: String,
    @SerializedName("texto_ingles")
    val eng_text: String?,
    @SerializedName("texto_frances")
    val fr_text: String?,
    @SerializedName("visible")
    val isVisible: String,
    @SerializedName("id_modo_transporte")
    val modeId: String,
    @SerializedName("identificador")
    val noticeId: String,
    @SerializedName("codigo")
    val code: String,
    @SerializedName("fecha_usuario")
    val userDate: String,
    @SerializedName("tren")
    val isTrainMode: String,
    @SerializedName("trvvit")
    val isTramVitMode: String,
    @SerializedName("trvbil")
    val isTramBilbaoMode: String,
    @SerializedName("fun")
    val isFunicularMode: String
)
