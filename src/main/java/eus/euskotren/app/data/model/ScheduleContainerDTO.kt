/*
 * Gson model whose schedule list under the key respuesta is nullable, so callers must handle null.
 */
package eus.euskotren.app.data.model

import com.google.gson.annotations.SerializedName

data class ScheduleContainerDTO(
    @SerializedName("respuesta")
    val scheduleDTOList: List<ScheduleDTO>?
)
