// Stand-in for com.baturamobile.utils' DateTimeSerialize, from the app maker's utility library, which no
// registry serves: writes a Joda-Time DateTime as the ISO-8601 text (with milliseconds and UTC offset)
// that the app's DateTimeDeserialize reads back with DateTime(String); a null date is written as JSON null.
package com.baturamobile.utils.serializer

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import java.lang.reflect.Type

class DateTimeSerialize : JsonSerializer<DateTime?> {
    override fun serialize(src: DateTime?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        if (src == null) JsonNull.INSTANCE else JsonPrimitive(ISODateTimeFormat.dateTime().print(src))
}
