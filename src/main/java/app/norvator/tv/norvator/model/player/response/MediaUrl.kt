package app.norvator.tv.norvator.model.player.response

import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.PlaybackRestrictions
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import app.norvator.tv.norvator.model.stream.Drm
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

/**
 * The TV API's answer to a play, trailer or download request: the manifest URL with its DRM,
 * subtitles, restrictions and statistics. [start] is the programme start as an ISO time.
 */
data class MediaUrl(
    val url: String = "",
    val drm: Drm? = null,
    val start: String? = null,
    val mediaType: String? = null,
    val subtitles: List<TvApiSubtitles>? = null,
    val restrictions: PlaybackRestrictions? = null,
    /** Seconds before the live edge that a restart may go back. */
    val restartBuffer: Int? = null,
    val eventTimeline: EventTimeline? = null,
    val marker: ShortStopMarker? = null,
    val statsBlob: String? = null,
    val statsSessionId: String? = null,
    val statsOwnerName: String? = null,
    val statsChannelName: String? = null,
    val statsAssetType: String? = null,
    /** The URL that the player's heartbeat calls while the stream plays, and the token of its first call. */
    val heartbeatUrl: String? = null,
    val heartbeatToken: String? = null
)
