package telnevex.chestworkout.pushupsapp.pushups.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes and reads dates as "yyyy-MM-dd'T'HH:mm:ssZ" with English digits, for example
 * "2020-05-17T23:30:00+0000". Dates are written in UTC; on reading, the offset in the text decides
 * the instant. Gson handles JSON null itself, so null never reaches these functions.
 */
class DateTimeSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(format().format(src))
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        try {
            // SimpleDateFormat.parse(String) throws instead of returning null. Only ParseException
            // is turned into JsonParseException; a failure inside asString is not wrapped.
            return format().parse(json.asString)!!
        } catch (e: ParseException) {
            throw JsonParseException(e)
        }
    }

    // A new formatter per call, since SimpleDateFormat is not thread-safe.
    private fun format() = SimpleDateFormat(FORMAT, Locale.US).apply {
        // The zone affects only what serialize writes. When parsing, the offset in the text sets
        // the instant.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    companion object {
        /**
         * Changing this pattern changes both the written text and the accepted text.
         */
        const val FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
    }
}
