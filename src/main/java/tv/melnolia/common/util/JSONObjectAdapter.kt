/*
 * Lets Moshi read a JSON object into an org.json JSONObject and write one back as JSON.
 */
package tv.melnolia.common.util

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer
import org.json.JSONObject

/** Moshi adapter for org.json's JSONObject. */
class JSONObjectAdapter {
    /**
     * Any value that is not a JSON object, such as an array or null, reads as null.
     */
    @FromJson
    fun fromJson(reader: JsonReader): JSONObject? =
        (reader.readJsonValue() as? Map<*, *>)?.let { JSONObject(it) }

    @ToJson
    fun toJson(writer: JsonWriter, value: JSONObject?) {
        // The object's text is written as raw JSON, not as a quoted string.
        if (value == null) writer.nullValue() else writer.value(Buffer().writeUtf8(value.toString()))
    }
}
