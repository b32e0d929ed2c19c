package app.sections

import com.google.gson.annotations.SerializedName

/** A section of the incidences tab that the backend adds, opened in the internal web view. */
data class DynamicSection(
    @SerializedName("title") val title: String,
    @SerializedName("link") val link: String,
    @SerializedName("url") val url: String,
    @SerializedName("html") val html: String
)
