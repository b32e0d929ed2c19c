/*
 * Gson model of one station, taking id and name from the keys id and nombre; it also implements
 * Java serialization.
 */
package eus.euskotren.app.data.model

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class HeaderStationsDTO(
    @SerializedName("id")
    val id: Int,
    @SerializedName("nombre")
    val name: String
) : Serializable
