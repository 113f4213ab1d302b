package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isCurrentlyPlaying
import app.norvator.tv.norvator.model.tvapi.getNowInTvApi
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

/** What the QoS reports name for a bouquet channel's stream. */
data class BouquetQoSData(
    val mediaType: String?,
    val type: QoSAssetType?
) {
    data class QoSAssetType(val typeString: String)
}

/**
 * A channel of the user's bouquet with the programmes loaded so far per time range.
 * [hasEvents] is set when a loaded range came back empty.
 */
data class BouquetChannelModel(
    val channelAsset: ShortChannel,
    val programs: MutableMap<TimeRange, List<ShortEpg>> = mutableMapOf(),
    val hasEvents: Boolean = false,
    val bouquetQoSData: BouquetQoSData? = null,
    @get:JvmName("getIsAvailable")
    val isAvailable: Boolean = true
) {
    fun isAvailable(): Boolean = isAvailable

    /** The loaded programme that is on now, null when none is loaded. */
    val currentlyPlayingProgram: ShortEpg?
        get() = programs.values.flatten().firstOrNull { it.isCurrentlyPlaying() }

    /** Programmes should be loaded when none is on now and no loaded range came back empty. */
    val shouldRequestNewPrograms: Boolean
        get() = currentlyPlayingProgram == null && !hasEvents

    /** True when one of the channel's deals belongs to these offers. */
    fun isInOffers(offerIds: List<String>?): Boolean =
        offerIds != null && channelAsset.flattenedDealIds.any { it in offerIds }

    /** The loaded programme on at now + [offset] millis, null when none is loaded. */
    fun getCurrentlyPlayingProgram(offset: Long): ShortEpg? {
        val time = getNowInTvApi() + offset
        return programs.values.flatten().firstOrNull { it.startTime <= time && time < it.endTime }
    }

    /** The loaded programme on at now + [offset] millis, else the first loaded one after it. */
    fun getCurrentOrUpcomingProgram(offset: Long): ShortEpg? {
        val time = getNowInTvApi() + offset
        return getCurrentlyPlayingProgram(offset)
            ?: programs.values.flatten().filter { it.startTime > time }.minByOrNull { it.startTime }
    }
}

/** Bouquet channels from the bouquet response; channels that fail to map are dropped. */
fun toModel(channels: List<ShortAssetResponse>?): List<BouquetChannelModel> = channels.orEmpty()
    .mapNotNull { runCatching { AssetsMapper.mapShortAsset(it) }.getOrNull() as? ShortChannel }
    .map { BouquetChannelModel(it) }
