package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class that represents the data of train stop linked to an id.
 *
 * @property id Identifier of the stop.
 * @property shortName Short name of the stop.
 * @property X  X coordinate of the stop.
 * @property Y  Y coordinate of the stop.
 * @property address Address of the stop.
 * @property name Full name of the stop.
 * @property province Province part of the address.
 * @property place Place part of the address.
 * @property telephoneNumber Phone number of the stop.
 * @property type Type of stop.
 * @property correspondence_es Correspondences of the stop, in Spanish.
 * @property correspondence_eus Correspondences of the stop, in Basque.
 * @property listIdCorrespondence Identifiers of the correspondences.
 * @property mode Transport mode of the stop.
 * @property lineWithSpecialSchedule Whether a line of the stop has a special schedule.
 */
data class StopDetailDTO(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("abreviado") val shortName: String = "",
    @SerializedName("coordX") val X: Double = 0.0,
    @SerializedName("coordY") val Y: Double = 0.0,
    @SerializedName("dir") val address: String = "",
    @SerializedName("nombre") val name: String = "",
    @SerializedName("provincia") val province: String = "",
    @SerializedName("municipio") val place: String = "",
    @SerializedName("tel") val telephoneNumber: String = "",
    @SerializedName("tipo") val type: String = "",
    @SerializedName("corresp_cast") val correspondence_es: String = "",
    @SerializedName("corresp_eusk") val correspondence_eus: String = "",
    @SerializedName("corresp_ids") val listIdCorrespondence: MutableList<Int> = ArrayList(),
    @SerializedName("modo") val mode: Int? = null,
    @SerializedName("has_special_schedule_in_line") val lineWithSpecialSchedule: Int? = null
)
