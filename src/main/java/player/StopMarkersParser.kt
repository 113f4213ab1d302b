/*
 * Parses one ShortStopMarker from JSON with Gson, logging and returning null when parsing throws.
 * Java callers reach it through StopMarkersParser.INSTANCE because it has no @JvmStatic.
 */
package player

import android.util.Log
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import com.google.gson.Gson

object StopMarkersParser {
    fun parseStopMarker(jsonString: String): ShortStopMarker? {
        return try {
            Gson().fromJson(
                jsonString,
                ShortStopMarker::class.java
            )
        } catch (exception: Exception) {
            Log.e("StopMarkersParser", "ShortStopMarker parse Exception")
            null
        }
    }
}
