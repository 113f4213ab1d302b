/*
 * Reads a Rented entry from a positional JSON array. Index 0 is the Vod object, index 1 the
 * expiration as a long, and an optional index 2 the deal name. There is no try/catch here, so a
 * short or malformed array throws.
 */
package app.norvator.tv.norvator.ds.models.vod

import app.norvator.tv.norvator.model.vod.Rented
import app.norvator.tv.norvator.model.vod.Vod

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class RentedDeserializer : JsonDeserializer<Rented> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Rented {
        val jsonArray = json.asJsonArray
        val rented = Rented()
        rented.vod = Gson().fromJson(jsonArray[0], Vod::class.java)
        rented.expiration = jsonArray[1].asLong
        // An array of two elements, or a JSON null at index 2, gives an empty deal name.
        rented.dealName = if (jsonArray.size() > 2) if (!jsonArray[2].isJsonNull) jsonArray[2].asString else "" else ""
        return rented
    }
}
