/*
 * Parses a JSON array into ShortMediaTrack items and returns them in their input order.
 */
package player

import android.util.Log
import app.player.tracks.ShortMediaTrack
import com.google.gson.Gson

object MediaTrackParser {
    @JvmStatic
    fun parseMediaTracks(jsonString: String): ArrayList<ShortMediaTrack> {
        val mediaTracks = ArrayList<ShortMediaTrack>()
        // Any failure, including empty input where Gson yields null and forEach throws, is logged
        // and returns whatever list was built, which is empty.
        try {
            val parsed = Gson().fromJson(
                jsonString,
                Array<ShortMediaTrack>::class.java
            )
            parsed.forEach {
                val mediaTrack = when {
                    // When a track has no languageCode but a non-blank language, a copy takes
                    // language as its languageCode.
                    it.languageCode == null && !it.language.isNullOrBlank() -> {
                        it.copy(languageCode = it.language)
                    }
                    else -> it
                }
                mediaTracks.add(mediaTrack)
            }
        } catch (exception: Exception) {
            Log.e("MediaTrackParser", "MediaTrack parse Exception")
        }
        return mediaTracks
    }
}
