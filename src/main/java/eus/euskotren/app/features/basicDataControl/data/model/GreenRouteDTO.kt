/*
 * Gson model of one green route with a name, an id and route links, made Serializable so it can be
 * passed as one object.
 */
package eus.euskotren.app.features.basicDataControl.data.model

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class GreenRouteDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("routes")
    val routes: List<RouteLink>
) : Serializable
