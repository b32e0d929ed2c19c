/*
 * Gson model of a response that pairs an error string with a list of train numbers under datos.
 */
package eus.euskotren.app.data.model

import com.google.gson.annotations.SerializedName

data class NumberTrainsContainerDTO(
    @SerializedName("error")
    val error: String,
    @SerializedName("datos")
    val data: List<NumberTrainDTO>
)
