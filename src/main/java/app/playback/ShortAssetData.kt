/*
 * Bundles a short asset with what is needed to play it: stop marker, live flag, pause state and
 * position, starting point, playlist parameter and preferred tracks.
 */
package app.playback

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

data class ShortAssetData(
    val asset: ShortAsset,
    val stopMarker: ShortStopMarker?,
    val isLive: Boolean,
    val shouldPause: Boolean,
    val pausePosition: Long?,
    val startingPoint: PlayerStartingPoint,
    val playlistParam: String?,
    val preferredSubtitles: String?,
    val preferredAudio: String?
)
