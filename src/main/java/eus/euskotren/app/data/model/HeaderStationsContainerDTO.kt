/*
 * Gson model of a response that holds an error string and a list of station entries under the key
 * datos.
 */
package eus.euskotren.app.data.model

import com.google.gson.annotations.SerializedName

data class HeaderStationsContainerDTO(
    @SerializedName("error")
    val error: String,
    @SerializedName("datos")
    val data: List<HeaderStationsDTO>
)
