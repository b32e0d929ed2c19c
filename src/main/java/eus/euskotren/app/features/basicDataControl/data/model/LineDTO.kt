/*
 * Gson model of one line: its id, plus a name and a mode that default to empty and zero.
 */
package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName

data class LineDTO(
    @SerializedName("idlineas_explotacion")
    val id: Int,
    @SerializedName("nombre")
    val name: String = "",
    @SerializedName("idmodo")
    val mode: Int = 0
)
