/*
 * Builds short EPG lists per channel by reading each channel's asset id as a key in the raw JSON
 * body of schedule responses. The multi-channel map calls the single-channel map for every channel
 * and response pair and keeps only non-empty lists, keyed by channel id.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object EpgScheduleResponseMapper {

    fun map(lookUpChannels: List<BouquetChannelModel>, sources: List<EpgScheduleResponse>): Map<String, List<ShortEpg>> {
        val results = HashMap<String, List<ShortEpg>>()
        // Iterates a copy of the channel list. If several responses hold the same channel, a later
        // non-empty list replaces the earlier one rather than being merged with it.
        ArrayList(lookUpChannels).forEach { channel ->
            sources.forEach { source ->
                val key = channel.channelAsset.id
                with(map(key, source)) {
                    if (isNotEmpty()) {
                        results[key] = this
                    }
                }
            }
        }
        return results
    }

    fun map(channelId: String, epg: EpgScheduleResponse): List<ShortEpg> {
        val result = mutableListOf<ShortAssetResponse>()
        // A body without this channel id gives an empty list. Otherwise Gson parses the entry as a
        // list of short assets, and each is mapped through AssetsMapper; only results that are
        // ShortEpg are kept.
        if(epg.body.has(channelId)) {
            val gson = Gson()
            epg.body.get(channelId).let {
                result.addAll(gson.fromJson<List<ShortAssetResponse>>(
                    it,
                    object : TypeToken<List<ShortAssetResponse>>() {}.type))
            }
        }
        return result.map {
            AssetsMapper.mapShortAsset(it)
        }.filterIsInstance<ShortEpg>()
    }

}
