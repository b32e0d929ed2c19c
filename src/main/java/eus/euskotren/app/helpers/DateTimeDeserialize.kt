/*
 * A Gson adapter that turns a JSON string into a Joda `DateTime` and returns null instead of
 * failing. JSON null, blank strings, non-primitive values and text that `DateTime` cannot parse
 * all give null.
 */
package eus.euskotren.app.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import org.joda.time.DateTime
import java.lang.reflect.Type

/**
 * Deserializes Joda-Time DateTime
 */
class DateTimeDeserialize : JsonDeserializer<DateTime?> {
    // Default public methods
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DateTime? {
        try {
            return if (json.isJsonNull) {
                null
            } else {
                val stringDate = json.asJsonPrimitive.asString
                if (!stringDate.isBlank()) {
                    // The string constructor parses ISO-8601 text and uses the default zone unless
                    // an offset is given.
                    DateTime(json.asJsonPrimitive.asString)
                } else {
                    null
                }
            }
        } catch (exception: Exception) {
            // This catch covers arrays or objects, where `asJsonPrimitive` throws, and malformed
            // text. As a result, the declared `JsonParseException` never escapes from here.
            return null
        }
    }
}
