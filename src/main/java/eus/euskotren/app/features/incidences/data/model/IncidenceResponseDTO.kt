/*
 * Gson maps the response's "ok" string, and its "errores" string into message.
 */
package eus.euskotren.app.features.incidences.data.model

import com.google.gson.annotations.SerializedName

data class IncidenceResponseDTO(
    @SerializedName("ok")
    val ok:String,

    @SerializedName("errores")
    val message:String,
)
