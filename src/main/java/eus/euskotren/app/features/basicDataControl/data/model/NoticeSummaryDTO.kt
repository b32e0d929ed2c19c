package eus.euskotren.app.features.basicDataControl.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class that represents the DTO of a notice.
 *
 * @property numNotices Number of available notices.
 * @property codeId The identifier of the service associated to the notice.
 */
data class NoticeSummaryDTO(
    @SerializedName("numero") val numNotices: Int,
    @SerializedName("codigo") val codeId: String = ""
)
