package app.norvator.tv.norvator.model.tvapi

/**
 * True while a broadcast is on air.
 */
fun ShortAsset.isLiveStream(): Boolean =
    this is PastAsset && getNowInTvApi().let { now -> startTime <= now && now < endTime }

/**
 * True while the broadcast is on air.
 */
fun PastAsset.isCurrentlyPlaying(): Boolean = getNowInTvApi().let { now -> startTime <= now && now < endTime }

/**
 * The asset with the series title set, for assets that can be episodes.
 */
fun ShortAsset.appendSeriesTitle(seriesTitle: String?): ShortAsset {
    if (this is EpisodeAsset && seriesTitle != null) this.seriesTitle = seriesTitle
    return this
}

/** True for PVR and EPG series. */
val ShortAsset.isPvrOrEpgSeries: Boolean
    get() = type == AssetType.PVR_SERIES || type == AssetType.EPG_SERIES
