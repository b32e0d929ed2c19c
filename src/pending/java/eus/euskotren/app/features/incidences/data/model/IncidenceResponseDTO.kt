package eus.euskotren.app.features.incidences.data.model

import json.JsonField

data class IncidenceResponseDTO(
    @JsonField("ok")
    val ok:String,

    @JsonField("errores")
    val message:String,
)
