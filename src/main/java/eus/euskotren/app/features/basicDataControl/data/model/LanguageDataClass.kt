/*
 * Holds one text per language code, en, es, eu and fr, as a Serializable value.
 */
package eus.euskotren.app.features.basicDataControl.data.model

import java.io.Serializable

data class LanguageDataClass(
    val en: String,
    val es: String,
    val eu: String,
    val fr: String
): Serializable
