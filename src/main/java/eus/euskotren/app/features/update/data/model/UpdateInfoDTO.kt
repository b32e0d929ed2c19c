/*
 * Carries two nullable integer Android version thresholds read from the update JSON.
 */
package eus.euskotren.app.features.update.data.model

data class UpdateInfoDTO(
    val minimumAndroidVersion: Int?,
    val recommendedAndroidVersion: Int?
)
