/*
 * Holds one timetable result as Gson parses it from JSON, with each property bound to its server
 * key through SerializedName. A trip with changes carries its further legs in transfers, as nested
 * objects of the same type.
 */
package eus.euskotren.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Stop ids and hours are plain Ints, while date and minutesRemaining stay strings; transfers,
 * rateExtra and the trip-end fields may be null.
 */
data class ScheduleDTO(
    @SerializedName(value = "id") val id: Int = 0,
    @SerializedName(value = "id_linea") val idLinea: Int = -99,
    @SerializedName(value = "origenparadaid") val stopOriginId: Int = 0,
    @SerializedName(value = "origenhorareal") val stopOriginHour: Int = 0,
    @SerializedName(value = "destinoparadaid") val stopDestinationId: Int = 0,
    @SerializedName(value = "destinohorareal") val stopDestinationHour: Int = 0,
    @SerializedName(value = "fecha") val date: String = "",
    @SerializedName(value = "minutosrestantes") val minutesRemaining: String? = "",
    @SerializedName(value = "transbordos") val transfers: List<ScheduleDTO>?,
    @SerializedName(value = "tarifa") val rate: Int = 0,
    @SerializedName(value = "tarifasExtra") val rateExtra: String?,
    @SerializedName(value = "finViajeName") val endStationName: String?,
    @SerializedName(value = "finViajeId") val endStationId: String?,
    @SerializedName(value = "id_viaje") val travelId: String?
)
