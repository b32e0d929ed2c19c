package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class that represents the DTO of the stations that haven't accessibility.
 *
 * @property stationsWithoutAccessibility List of stations that haven't accessibility.
 */
data class StationsWithoutAccessibilityDTO(
    @SerializedName("stations_without_accesbility") val stationsWithoutAccessibility: List<Int>
)
