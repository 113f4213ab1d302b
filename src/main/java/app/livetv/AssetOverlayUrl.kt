/*
 * Chooses the image URL for an overlay, preferring the logo of the channel that the given id
 * resolves to.
 */
package app.livetv

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.sdkBasedQuality

fun AssetOverlay.resolveChannelLogoUrl(channelId: String?): String? {
    val channel = if (channelId != null) {
        ExApplication.component.bouquetNotifier.getChannelById(channelId)
    } else {
        null
    }

    // Uses the overlay's own url when the id is null, no channel is found, or no channel logo
    // image is picked.
    return channel?.images
        ?.filter { it.type == AssetImageType.CHANNEL_LOGO }
        ?.sdkBasedQuality()
        ?.url ?: url
}
