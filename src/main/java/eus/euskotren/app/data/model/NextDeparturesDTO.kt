/*
 * Gson model of one upcoming departure, holding the destination name and id, the departure hour
 * and the remaining time as numbers. The three Joda DateTime fields, departureDate,
 * estimateDepartureDate and date, are nullable.
 */
package eus.euskotren.app.data.model

import org.joda.time.DateTime

import com.google.gson.annotations.SerializedName

data class NextDeparturesDTO(
    @SerializedName("destino")
    val destination: String = "",
    @SerializedName("destinoId")
    val destinationID: Int = 0,
    @SerializedName("horaSalida")
    val departureHour: Int = 0,
    @SerializedName("fecha_hora_salida")
    val departureDate: DateTime?,
    @SerializedName("fecha_hora_salida_estimada")
    val estimateDepartureDate: DateTime?,
    @SerializedName("tiempoRestante")
    val timeRemaining: Int = 0,
    @SerializedName("fecha")
    val date: DateTime?
)
