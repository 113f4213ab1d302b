/*
 * Gson deserializer that maps a JSON object to a MediaUrl field by field. Any other element
 * becomes an empty MediaUrl whose error holds the element's text.
 */
package app.norvator.tv.norvator.ds.models.stream

import app.norvator.tv.norvator.model.stream.MediaUrl

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class MediaUrlDeserializer : JsonDeserializer<MediaUrl> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MediaUrl {
        return try {
            if (json.isJsonObject) {
                // A new Gson instance has none of the context's registered adapters, so this call
                // does not re-enter this deserializer.
                Gson().fromJson(json, MediaUrl::class.java)
            } else {
                val url = MediaUrl()
                url.error = json.asString
                url
            }
        } catch (e: Exception) {
            // A JSON array or other unreadable element ends here as a blank MediaUrl with no error
            // text.
            MediaUrl()
        }
    }
}
