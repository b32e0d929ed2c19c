/*
 * A Serializable email and language pair whose keys Gson maps, with language defaulting to null.
 */
package eus.euskotren.app.features.user.data.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class ResetPasswordDTO (
    @SerializedName("email")val email: String?,
    @SerializedName("language")var language: String? = null
): Serializable
