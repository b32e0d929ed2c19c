/*
 * Gson model that places one station on a line, with its order and direction.
 */
package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only idStation lacks a default, and the other fields default to zero.
 */
data class LineStationDTO(
    @SerializedName("idestaciones_lineas_explotacion")
    val id: Int = 0,
    @SerializedName("idestacion")
    val idStation: Int,
    @SerializedName("orden")
    val order: Int = 0,
    @SerializedName("idlinea")
    val idLine: Int = 0,
    @SerializedName("sentido")
    val direction: Int = 0
)
