/*
 * Bundles a media URL with its asset and playback start state: restart and paused flags, an
 * optional initial position, and the starting point.
 */
package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset

data class AssetMediaUrl(
    val mediaUrl: MediaUrl,
    val asset: ShortAsset,
    val isRestart: Boolean,
    val initialPosition: Long?,
    val isPaused: Boolean,
    val mediaUrlRequestTime: Long? = null,
    val startedFrom: PlayerStartingPoint
)
