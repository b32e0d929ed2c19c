/*
 * Gson model of one intermediate stop: its name, its time as a Joda DateTime, its stop id, the
 * integer ids under id_corresp and its list of transfers.
 */
package eus.euskotren.app.data.model

import org.joda.time.DateTime

import com.google.gson.annotations.SerializedName

data class IntermediateStopsDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("date")
    val stopTime: DateTime,
    @SerializedName("id")
    val idStop: Int,
    @SerializedName("id_corresp")
    val listIdCorrespondence: List<Int>,
    @SerializedName("transfers")
    val transfers: List<IntermediateStopTransfer>
)
