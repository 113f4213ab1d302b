package app.norvator.tv.norvator.model.tvapi

/**
 * What the player shows: the asset that plays, its channel and its series.
 */
data class AssetData(
    val asset: ShortAsset?,
    val channel: ShortChannel?,
    val series: ShortAsset?,
    val shouldShowEpisodeInfo: Boolean = false,
)

/**
 * An episode to show, and whether to show its episode info.
 */
data class EpisodeInfo(
    val episode: ShortAsset?,
    val shouldShowEpisodeInfo: Boolean = false,
)
