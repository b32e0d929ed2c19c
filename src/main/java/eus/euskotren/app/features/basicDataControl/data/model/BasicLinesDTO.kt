/*
 * Holds one line-data response: lines, their station assignments and stop details. Each is a
 * LinkedHashSet, which keeps JSON order and drops fully equal duplicates.
 */
package eus.euskotren.app.features.basicDataControl.data.model

import java.util.LinkedHashSet

import com.google.gson.annotations.SerializedName

data class BasicLinesDTO(
    @SerializedName("lineas_explotacion")
    val lines: LinkedHashSet<LineDTO>,
    @SerializedName("estaciones_lineas_explotacion")
    val lineStations: LinkedHashSet<LineStationDTO>,
    @SerializedName("detalleparadas")
    val stopDetails: LinkedHashSet<StopDetailDTO>
)
