/*
 * Builds a StationGroup from a compact JSON object whose fields use short keys. Every key except
 * "f" is read without a presence check, so a missing one fails with a NullPointerException when
 * its value is read.
 */
package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.StationGroup
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class StationGroupDeserializer : JsonDeserializer<StationGroup> {

    private val INT_LIST_TYPE = object : TypeToken<MutableList<Long>>() {

    }.getType()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): StationGroup {
        val `object` = json.getAsJsonObject()
        val sg = StationGroup(`object`.get("id").getAsInt())
        sg.name = `object`.get("n").getAsString()

        sg.npvrExpirationTime = `object`.get("net").getAsLong()

        val g = Gson()
        // The station id array is parsed by a separate Gson instance into a list of longs, using
        // the type token declared above.
        sg.stations = g.fromJson<List<Long>>(`object`.get("ss").getAsJsonArray(), INT_LIST_TYPE)
        // An absent "f" sets the flag to 0 instead of failing.
        sg.flagLimitRecommendationsToThisGroup = if (`object`.has("f")) `object`.get("f").getAsInt() else 0
        sg.fastForwardDisabledPeriod = `object`.get("ff").getAsLong()

        return sg
    }
}
