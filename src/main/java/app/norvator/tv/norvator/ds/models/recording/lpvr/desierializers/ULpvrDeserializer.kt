/*
 * Parses an LPVR response into type T. A JSON object goes through a Gson with both recording
 * deserializers registered, so nested recordings get icon URLs and thumbnail addresses. Any other
 * element marks the given fallback response as failed.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

import java.lang.reflect.Type

object ULpvrDeserializer {

    /**
     * The lpvrResponse object is returned, changed in place, only when json is not an object.
     * Otherwise a freshly parsed instance is returned.
     */
    fun <T : LpvrResponse> deserialize(lpvrResponse: T, json: JsonElement, typeOfT: Type, dp: DataProvider): T {
        return if (json.isJsonObject) {
            // The builder is created on each call because the deserializers hold the given data
            // provider.
            GsonBuilder()
                    .registerTypeAdapter(LpvrRecording::class.java, LpvrRecordingDeserializer(dp))
                    .registerTypeAdapter(LpvrRecurringRecording::class.java, LpvrRecurringRecordingDeserializer(dp))
                    .create()
                    .fromJson<T>(json, typeOfT)
        } else {
            //invalid response (eg string value)
            val okResponse = if (json.isJsonPrimitive) json.asString else ""
            // For example, a primitive "request timeout" sets error to "timeout". An array or JSON
            // null gives an empty string, so error is left as it was.
            lpvrResponse.success = false
            if (okResponse.contains("timeout")) lpvrResponse.error = "timeout"
            lpvrResponse
        }
    }
}
