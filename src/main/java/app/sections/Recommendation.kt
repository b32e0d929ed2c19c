package app.sections

import com.google.gson.annotations.SerializedName

/** The backend's recommendation of the app (recommendation.json). */
data class Recommendation(
    @SerializedName("title") val title: String,
    @SerializedName("text") val text: String,
    @SerializedName("url") val url: String
)
