/*
 * Gson reads the "ok" key and the "errores" key, which it stores in message.
 */
package eus.euskotren.app.features.user.data.model

import com.google.gson.annotations.SerializedName

data class ResetPasswordResponseDTO(
    @SerializedName("ok") val ok: String,
    @SerializedName("errores")val message: String
    )
