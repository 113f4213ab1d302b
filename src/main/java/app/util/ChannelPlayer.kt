/*
 * Starts casting an asset from a coroutine in the application scope, first swapping a channel for
 * what it is airing now. play resolves the asset, then hands it to the cast player along with the
 * stop marker, starting point and a live flag; if no cast player is set, the call does nothing.
 */
package app.util

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import kotlinx.coroutines.launch

object ChannelPlayer {
    /**
     * Yields null when the returned data is not a ShortChannel.
     */
    private suspend fun fetchChannel(channelId: String): ShortChannel? {
        return ExApplication.component.tvApi.singleAsset(channelId).getData() as? ShortChannel
    }

    fun play(
        shortAsset: ShortAsset,
        shortStopMarker: ShortStopMarker? = null,
        isLiveStream: Boolean? = null,
        startingPoint: PlayerStartingPoint,
        playlistParam: String?
    ) {
        ExApplication.component.coroutineScope.launch {
            val shortAssetNow = if (shortAsset is ShortChannel) {
                // Prefers the channel's own now entry, then the fetched channel's, and keeps the
                // channel itself if neither exists.
                shortAsset.now ?: fetchChannel(shortAsset.id)?.now ?: shortAsset
            } else shortAsset
            // Channels always count as live, even when isLiveStream is false.
            ExApplication.component.playerComponent.castPlayer?.startCasting(
                shortAssetNow,
                shortStopMarker,
                isLiveStream == true || shortAsset is ShortChannel || shortAsset.isLiveStream(),
                startingPoint,
                playlistParam.orEmpty()
            )
        }
    }
}
