/*
 * Builds the JSON object that tells a cast receiver what to play and how. buildCastParams fills a
 * fresh JSONObject in one pass, taking the asset id from getAssetId and adding the mirror token,
 * restart data, member id, trailer and pause flags, playlist, model names, stop marker, track
 * preferences, session parameters and language. Optional keys are written only when their source
 * value is present. The user data provider is looked up once, when the object is first accessed,
 * and every call shares it.
 */
package casting

import android.util.Log
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.cast.getCastingSessionParameters
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import org.json.JSONException
import org.json.JSONObject

object MirrorDataFactory {

    private const val ASSET_KEY = "assetId"

    private const val MIRROR_TOKEN_KEY = "mirrorToken"

    private const val RESTART_KEY = "isRestart"

    private const val TRAILER_KEY = "isTrailer"

    private const val MEMBER_KEY = "memberID"

    private const val MODEL_KEY = "modelName"

    private const val CHROMECAST_MODEL_KEY = "chromecastModel"

    private const val LANGUAGE = "preferredLanguage"

    private const val RESTART_CHANNEL_ASSET_KEY = "restartChannelAssetId"

    private const val SESSION_PARAMS = "sessionParameters"

    private const val START_TIME_KEY = "startTime"

    private const val SHOULD_PAUSE_KEY = "shouldPause"

    private const val STOP_MARKER_KEY = "stopMarker"

    private const val PREFERRED_SUBTITLES = "preferredSubtitlesLanguage"

    private const val PREFERRED_AUDIO = "preferredAudioLanguage"

    /**
     * Evaluated during object initialization, so the application component is queried the first
     * time MirrorDataFactory is used.
     */
    private val userDataProvider: UserDataProvider = ExApplication.appComponent().userStore

    /**
     * Creates a JSONObject with data for casting
     *
     * @param asset contains **Asset**, **ShortAsset** or **ShortChannel** used for assetId,
     *  **Channel** used for restartChannelAssetId.
     * @param mirrorToken cast mirror token
     * @param castModelName chromecast model
     * @param language chromecast language code
     * @param shouldPause start chromecast paused
     * @param pausePosition timestamp for restart; if null, the current time is used when shouldPause
     *  is true, else the start time of the asset
     * @param preferredSubtitles subtitles track selection for casting
     * @param preferredAudio audio track selection for casting
     * @return JSONObject with the casting parameters
     */
    fun buildCastParams(
        asset: CastAsset,
        mirrorToken: String,
        stopMaker: ShortStopMarker?,
        castModelName: String,
        language: String,
        shouldPause: Boolean = false,
        pausePosition: Long? = null,
        preferredSubtitles: String? = null,
        preferredAudio: String? = null
    ): JSONObject {
        try {
            val obj = JSONObject()
            obj.put(ASSET_KEY, getAssetId(asset))

            obj.put(MIRROR_TOKEN_KEY, mirrorToken)
            // Restart keys are written only when the stream is RESTART and the wrapped asset is a
            // PastAsset; a restart stream wrapping any other asset type gets none of them.
            if (asset.streamType == StreamType.RESTART && asset.asset is PastAsset) {
                obj.put(RESTART_KEY, true)
                var beginTime = pausePosition
                // The start time falls back in order: the explicit pausePosition, then getNow when
                // paused, else the PastAsset's startTime. For example, with pausePosition null and
                // shouldPause false, startTime is the past asset's own start time.
                if (beginTime == null) {
                    beginTime = if (shouldPause) getNow() else (asset.asset as? PastAsset)?.startTime
                }
                obj.put(START_TIME_KEY, beginTime)
                asset.channel?.let {
                    obj.put(RESTART_CHANNEL_ASSET_KEY, it.id)
                }
            }

            // The memberID key is omitted entirely when shared preferences hold no member id.
            ExApplication.component.sharedPrefs.getMemberId()?.let {
                obj.put(MEMBER_KEY, it)
            }

            if (asset.streamType == StreamType.TRAILER) obj.put(TRAILER_KEY, true)

            if (shouldPause) obj.put(SHOULD_PAUSE_KEY, true)

            obj.put("playlist", asset.playlistParam)

            obj.put(CHROMECAST_MODEL_KEY, castModelName)

            obj.put(MODEL_KEY, userDataProvider.deviceModel)

            // A missing stop marker, or one at position 0 or below, is left out, so only positive
            // resume points are sent.
            stopMaker?.position?.let {
                if (it > 0) {
                    obj.put(STOP_MARKER_KEY, it)
                }
            }

            preferredSubtitles?.let {
                obj.put(PREFERRED_SUBTITLES, it)
            }

            preferredAudio?.let {
                obj.put(PREFERRED_AUDIO, it)
            }

            // Session parameters are nested as a separate JSONObject built from the same user data
            // provider.
            obj.put(SESSION_PARAMS, JSONObject().getCastingSessionParameters(userDataProvider))

            obj.put(LANGUAGE, language)

            return obj
        } catch (e: JSONException) {
            // Any JSONException thrown while building is rethrown wrapped in a RuntimeException,
            // with the original kept as its cause.
            throw RuntimeException(e)
        }
    }

    /**
     * For LIVE_TV the id comes from the channel; every other stream type, including a null one,
     * uses the wrapped asset. If that source is absent, the result is an empty string rather than
     * null.
     */
    fun getAssetId(asset: CastAsset): String {
        val shortAsset: ShortAsset? = when (asset.streamType) {
            StreamType.LIVE_TV -> asset.channel
            else -> asset.asset
        }

        Log.d("MirrorDataFactory", "playUrl: ${if (shortAsset is ShortChannel) "ShortChannel" else "ShortAsset"} " +
                "type: ${asset.streamType?.name ?: ""}")

        return shortAsset?.id ?: ""
    }
}
