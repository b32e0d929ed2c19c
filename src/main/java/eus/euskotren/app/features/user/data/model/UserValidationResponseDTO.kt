/*
 * Gson reads the "error", "validado" and "email_validado" fields of a user validation response
 * into Int properties.
 */
package eus.euskotren.app.features.user.data.model

import com.google.gson.annotations.SerializedName

data class UserValidationResponseDTO(
    @SerializedName("error")
    val error: Int,
    @SerializedName("validado")
    val isUserValidate: Int,
    @SerializedName("email_validado")
    val isEmailValidate: Int
)
