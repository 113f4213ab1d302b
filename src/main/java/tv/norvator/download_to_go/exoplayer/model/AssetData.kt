package tv.norvator.download_to_go.exoplayer.model

/**
 * What a download keeps of its asset, so that it can be listed and played offline. For an episode,
 * [title] is the series title and [subTitle] the episode's own title; the images are the image
 * bytes themselves. Durations are millis; [expiredAt] and [airDate] epoch millis.
 */
data class AssetData(
    val assetId: String,
    val title: String,
    val subTitle: String? = null,
    val seriesAssetId: String? = null,
    val isSeries: Boolean = false,
    val previewImage: ByteArray? = null,
    val parentSeriesImage: ByteArray? = null,
    val durationMs: Long = 0L,
    val info: String? = null,
    val genres: List<String>? = null,
    val infoLabels: List<String>? = null,
    val seriesSeason: String? = null,
    val episodeNumber: Int? = null,
    val ageRating: Int? = null,
    val ratingCategories: List<String>? = null,
    val assetType: String? = null,
    val contentId: String? = null,
    val parentId: String? = null,
    val regions: List<String>? = null,
    val dubbedLanguages: List<String>? = null,
    val subtitleLanguages: List<String>? = null,
    val expiredAt: Long? = null,
    val airDate: Long? = null,
) {
    /** The same as [assetId]. */
    val id: String get() = assetId

    /** The same as [seriesAssetId]. */
    val seriesId: String? get() = seriesAssetId
}

/** The name some callers use for [AssetData]. */
typealias AssetData2 = AssetData

/**
 * The title of a download row: with series grouping on (the episodes of a series listed), the
 * episode's own title; otherwise the series title, as one row stands for all its episodes.
 */
fun AssetData.getDisplayTitle(isSeriesGroupingEnabled: Boolean): String =
    if (isSeriesGroupingEnabled) subTitle ?: title else title
