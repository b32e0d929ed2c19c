/*
 * Gson model of one transfer at a stop; every field is nullable, so a JSON key that is absent
 * leaves its field null.
 */
package eus.euskotren.app.data.model

import com.google.gson.annotations.SerializedName

data class IntermediateStopTransfer(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("mins_walking")
    val minutes: Int?,
    @SerializedName("meters_walking")
    val meters: Int?
)
