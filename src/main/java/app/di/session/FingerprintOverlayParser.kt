/*
 * Parses JSON array text into fingerprint overlay models, one per array element, and stamps each
 * with the given subscriber id. Channel id, position and duration are required and read as
 * strings; the two colors are optional and fall back to defaults when missing, not strings, or
 * unparsable.
 */
package app.di.session

import android.graphics.Color
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object FingerprintOverlayParser : (String, String) -> List<FingerprintOverlayModel> {
    private const val KEY_CHANNEL_ID = "channelId"
    private const val KEY_POSITION = "position"
    private const val KEY_BACKGROUND = "background"
    private const val KEY_TEXT_COLOR = "colorText"
    private const val KEY_DURATION = "duration"

    override fun invoke(source: String, userSubscriberId: String): List<FingerprintOverlayModel> {
        val overlays: JSONArray = JSONArray(source)

        return List<FingerprintOverlayModel>(overlays.length()) { i ->
            val obj: JSONObject = overlays.getJSONObject(i)

            FingerprintOverlayModel(
                    channelId = obj.getString(KEY_CHANNEL_ID),
                    position = obj.getString(KEY_POSITION).toInt(),
                    backgroundColorInt = obj.readColor(KEY_BACKGROUND, Color.TRANSPARENT),
                    textColorInt = obj.readColor(KEY_TEXT_COLOR, Color.WHITE),
                    durationMilli = TimeUnit.SECONDS.toMillis(obj.getString(KEY_DURATION).toLong()),
                    userSubscriberId = userSubscriberId
            )
        }
    }

    /**
     * A non-string value counts as absent, and a Color.parseColor failure is logged before the
     * default is used.
     */
    private fun JSONObject.readColor(name: String, otherwiseColor: Int): Int = (opt(name) as? String)?.parseColorOrNull() ?: otherwiseColor

    private fun String.parseColorOrNull(): Int? {
        return try {
            Color.parseColor(this)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
