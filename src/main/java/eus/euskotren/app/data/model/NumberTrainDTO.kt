/*
 * Java-serializable Gson model that wraps one train number read from the key numero.
 */
package eus.euskotren.app.data.model

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class NumberTrainDTO(
    @SerializedName("numero")
    val number: Int
) : Serializable
