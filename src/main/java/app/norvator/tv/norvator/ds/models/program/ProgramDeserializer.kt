/*
 * Turns program JSON into a Program for Gson, taking either an object or the first element of an
 * array. After plain field mapping it prefixes the cover with the settings' base URL and derives
 * start time, end time and station id from locId. It also flattens the genres array into one
 * comma-separated string. An empty object, an empty array or any exception yields a default
 * Program instead of an error.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Program

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

class ProgramDeserializer(val dp: DataProvider) : JsonDeserializer<Program> {
    /**
     * A separate plain Gson has no adapter for Program registered, so mapping here cannot recurse
     * back into this deserializer.
     */
    private val gson = Gson()

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Program {
        return try {
            val jsonObject: JsonObject
            jsonObject = if (jsonElement is JsonArray) {
                jsonElement[0].asJsonObject
            } else {
                jsonElement.asJsonObject
            }

            if (jsonObject.entrySet().size == 0) return Program()
            val program = gson.fromJson(jsonObject, Program::class.java)
            // An empty cover stays empty rather than becoming just the base URL.
            program.cover = if (program.cover.isEmpty()) "" else dp.settings().coverBaseUrl() + program.cover
            program.startTime = UProgram.crackLocIdForStartTime(program.locId)
            program.endTime = UProgram.crackLocIdForEndTime(program.locId)
            program.stationId = UProgram.crackLocIdForStationId(program.locId)

            if (jsonObject.has("genres")) {
                val jsonGenres = jsonObject.getAsJsonArray("genres")
                if (jsonGenres.size() > 0) {
                    // Joining the JSON elements keeps their quotes: ["Drama","News"] becomes
                    // "Drama", "News" and then Drama, News once the quotes are stripped.
                    program.genres = jsonGenres.joinToString(", ").replace("\"", "")
                }
            }
            program
        } catch (e: Exception) {
            Program()
        }
    }
}
