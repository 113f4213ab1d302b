/*
 * Extension helpers for channel and asset models. They pick a base URL for channel logos, detect
 * pick-and-mix deals and work out a time label for series EPG or labeled assets. They also attach
 * enriched program lists for one time range to a channel through AssetLabelEnricher.
 */
package app.auth.xml

import android.net.Uri
import app.ds.timelabel.AssetLabelEnricher
import app.ds.timelabel.TimeLabelProvider
import app.norvator.tv.norvator.model.asset.TimeLabel
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import org.joda.time.DateTime
import java.util.Locale

fun ShortAsset.getAssetLabel2() = (this as? LabeledAsset)?.assetLabel

/**
 * Takes the first CHANNEL_LOGO image across all channels in iteration order, and returns null for
 * an empty collection or when no logo exists.
 */
fun Collection<BouquetChannelModel>.getChannelLogoUrl(): String? {
    val image = flatMap { it.channelAsset.images }.find { it.type == AssetImageType.CHANNEL_LOGO }
            ?: return null
    // Dropping the last segment turns a path such as /logos/abc/logo.png into /logos/abc.
    return Uri.parse(image.url).withoutLastPathSegment().toString()
}

fun List<BouquetChannelModel>.hasPickMixChannel() = this.any {
    // Channels with null deals count as false, so only a non-empty pick-and-mix offer list on some
    // deal makes this true.
    it.channelAsset.deals?.any { !it.pickAndMixOffers.isNullOrEmpty() } == true
}

fun ShortAsset.getTimeLabel2(locale: Locale?): TimeLabel? {
    if (this is ShortSeriesEpg) {
        // Reads the clock once, so every episode is compared against the same instant.
        val millis = DateTime.now().millis
        if (locale == null) return null
        // Earliest start of an episode that has not ended yet; any incomplete episode time yields no label
        return episodeTimes?.mapNotNull { times ->
            val start = times.start?.timeInMillis()
            val end = times.end?.timeInMillis()
            if (end == null || start == null) return null
            // For example, with now=100, episodes (50..90) and (80..150) leave only 80, which is
            // not after now, so there is no label; (120..200) instead would give 120 and be
            // formatted.
            if (end <= millis) null else start
        }?.minOrNull()
                ?.let { if (it > millis) TimeLabel(TimeLabelProvider.formatTime(it, locale)) else null }

    }
    // Every asset other than a series EPG uses its stored label, and the locale is ignored for
    // these.
    return (this as? LabeledAsset)?.timeLabel
}

fun ShortAsset.isPvr() = this is ShortPvr || this is ShortSeriesPvr

suspend fun BouquetChannelModel.withLabeledPrograms(programsMap: Map<String, List<ShortEpg>>?,
                                                     timeRange: TimeRange,
                                                     dataMapper: AssetLabelEnricher
): BouquetChannelModel {
    if (programsMap == null) return this
    // The channel is returned unchanged when the map is null or has no entry under this channel's
    // asset id.
    val channelPrograms = programsMap[this.channelAsset.id] ?: return this
    // Stores the labeled list in the receiver's own programs map under timeRange, so the change is
    // made in place and not only in the returned copy.
    programs[timeRange] = dataMapper.addLabelsWithRules(channelPrograms)

    val hasPrograms = this.programs[timeRange]?.isNotEmpty() == true
    // Relabels the channel asset itself as well as its programs.
    val channelWithProperLabel = dataMapper.addLabelsToAsset(this.channelAsset)

    return this.copy(channelAsset = channelWithProperLabel, hasEvents = !hasPrograms)
}
