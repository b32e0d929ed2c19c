/*
 * Gson fills this immutable class from a user response's "ok" flag, "identificador" and
 * "errorList" fields.
 */
package eus.euskotren.app.features.user.data.model

import com.google.gson.annotations.SerializedName

data class UserResponseDTO(
    @SerializedName("ok")
    val isOk: Int,
    @SerializedName("identificador")
    val identifier: String,
    @SerializedName("errorList")
    val errorList: String
)
